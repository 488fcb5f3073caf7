/*
 * Covers interlockd's command-line entry and its typed property lookup. runMain starts Main in a
 * child JVM with this test's java.home and classpath and merges stderr into stdout, so exit codes
 * and printed text are seen as a user would see them. getConfig is called directly on a Properties
 * object to show when each overload returns the parsed value and when it returns the default.
 */
package com.elranix.interlock.interlockd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

public class MainTest {

    /** Runs interlockd in its own JVM, as a user starts it; returns the exit code, output in out. */
    static int runMain(StringBuilder out, String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), Main.class.getName()));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Reads the whole output before waitFor, so the child cannot stall on a full pipe while
        // the test waits for it to exit.
        out.append(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        return p.waitFor();
    }

    @Test
    public void optionsHelpUnknownAndMissingFiles() throws Exception {
        StringBuilder out = new StringBuilder();
        assertEquals(0, runMain(out, "--help"));
        assertTrue(out.toString().contains("--config-file"));

        out.setLength(0);
        assertEquals(255, runMain(out, "--no-such-option"));
        // An unknown option still prints the version banner before exiting with 255.
        assertTrue(out.toString().contains("Interlockd Version"));

        assertEquals(255, runMain(new StringBuilder(), "--config-file", "no-such.properties"));

        File config = File.createTempFile("config", ".properties");
        File spring = File.createTempFile("spring", ".xml");
        // The Spring file defines glamserviceURL with a class that does not exist; the config file
        // exists but is empty, which takes the run past the missing-file exit of 255.
        try (FileWriter w = new FileWriter(spring)) {
            w.write("<beans><bean id=\"glamserviceURL\" class=\"no.such.Class\"/></beans>");
        }
        int code = runMain(new StringBuilder(), "--config-file", config.getPath(), "--spring-config", spring.getPath());
        // Either 254 or 253 is accepted for this failure.
        assertTrue("exit " + code, code == 254 || code == 253);
        config.delete();
        spring.delete();
    }

    @Test
    public void getConfigFallsBackToDefaults() {
        Properties props = new Properties();
        props.setProperty("int.ok", "42");
        props.setProperty("int.bad", "x1");
        props.setProperty("bool.upper", "TRUE");
        props.setProperty("bool.other", "yes");
        props.setProperty("empty", "");
        props.setProperty("mode", "LINK");
        props.setProperty("long.ok", "28800000000");

        assertEquals(42, Main.getConfig(props, "int.ok", 10));
        // Text that does not parse as an int falls back to the default, as do absent and empty
        // keys.
        assertEquals(10, Main.getConfig(props, "int.bad", 10));
        assertEquals(10, Main.getConfig(props, "int.absent", 10));
        assertEquals(10, Main.getConfig(props, "empty", 10));

        assertTrue(Main.getConfig(props, "bool.upper", false));
        // Any text other than a case-insensitive true yields false, not the default; only absent
        // or empty keys give the default.
        assertEquals(false, Main.getConfig(props, "bool.other", true));
        assertEquals(true, Main.getConfig(props, "empty", true));
        assertEquals(true, Main.getConfig(props, "bool.absent", true));

        // String values are lower-cased: LINK becomes link, and an absent key returns the default
        // lower-cased too, while an empty value returns the default as given.
        assertEquals("link", Main.getConfig(props, "mode", "history"));
        assertEquals("history", Main.getConfig(props, "mode.absent", "History"));
        assertEquals("Default", Main.getConfig(props, "empty", "Default"));

        // The long overload reads values beyond the int range, 28800000000 here.
        assertEquals(28800000000L, Main.getConfig(props, "long.ok", 20L));
        assertEquals(20L, Main.getConfig(props, "long.absent", 20L));
        assertEquals(20L, Main.getConfig(props, "int.bad", 20L));
    }
}
