/*
 * Runs interlockd's Main in a child JVM against local GlamStandIn, InterlockStandIn and
 * FootprintsStandIn servers, each loaded from a JSON data file on a free port, then checks the
 * child's console output and the tickets it leaves in Footprints. start() rewrites the shipped
 * Spring context so its ports 8081, 8082 and 8083 point at those servers, and writes the copy into
 * a temp directory made for each test. interlockd() launches Main with that copy and captures its
 * combined output in out.log in the same directory. Tickets the child creates are read back
 * through a Footprints TicketService in this process. stop() shuts the servers and empties and
 * removes the temp directory.
 */
package com.elranix.interlock.interlockd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elranix.interlock.client.config.InterlockConfig;
import com.elranix.interlock.client.service.TicketService;
import com.elranix.interlock.client.session.InterlockSession;
import com.elranix.interlock.ticket.core.ITroubleTicket;
import com.elranix.interlock.ticket.core.TroubleTicket;
import com.elranix.interlock.ticket.interlock.client.ConnectionConfig;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.footprints.FootprintsStandIn;
import standin.glam.GlamStandIn;
import standin.interlock.InterlockStandIn;

/**
 * interlockd in its own JVM with the shipped settings pointed at the
 * stand-ins (sample data) on this test's ports.
 */
public class TicketDaemonTest {

    private GlamStandIn m_Glam;
    private InterlockStandIn m_Interlock;
    private FootprintsStandIn m_Footprints;
    /**
     * Footprints client used in this process to read or create tickets without a child JVM; its
     * connection is set in start() because the server's port is known only then.
     */
    private com.elranix.interlock.ticket.footprints.TicketService m_Tickets =
            new com.elranix.interlock.ticket.footprints.TicketService();
    private Path m_Dir;
    private String m_Spring;

    /** The JS library directory the build fills (underscore.js, ticket.js), beside the classes. */
    public static File jslibsDir() throws Exception {
        // Takes the location of Main's code source, a classes directory or a jar, and looks for
        // jslibs in that location's parent, so the folder must sit beside it.
        return new File(new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile(), "jslibs");
    }

    @Before
    public void start() throws Exception {
        m_Glam = GlamStandIn.start(0, new File("stubs/data/glam.json"));
        m_Interlock = InterlockStandIn.start(0, new File("stubs/data/interlock.json"));
        m_Footprints = FootprintsStandIn.start(0, new File("stubs/data/footprints.json"));
        m_Tickets.setConnectionConfig(new ConnectionConfig("http://localhost:" + m_Footprints.getPort() + "/MRcgi/MRWebServices.pl", "interlock", "interlock"));
        m_Dir = Files.createTempDirectory("interlockd");
        String spring = new String(Files.readAllBytes(new File("config/spring-context.xml").toPath()), StandardCharsets.UTF_8)
                .replace(":8081", ":" + m_Glam.getPort()).replace(":8082", ":" + m_Interlock.getPort())
                .replace(":8083", ":" + m_Footprints.getPort());
        // Files.write returns the path it wrote, and the "file:" prefix makes the child load the
        // context from the filesystem rather than the class path.
        m_Spring = "file:" + Files.write(m_Dir.resolve("spring-context.xml"), spring.getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void stop() throws Exception {
        m_Glam.stop();
        m_Interlock.stop();
        m_Footprints.stop();
        // Deletes only direct children; the directory can then be removed because nothing placed
        // in it here is a subdirectory.
        for (File f : m_Dir.toFile().listFiles()) {
            f.delete();
        }
        m_Dir.toFile().delete();
    }

    /** Runs Main with the given console input; returns its output, asserting exit code 0. */
    private String interlockd(String input, String... args) throws Exception {
        // Starts the child with the test JVM's own java binary and class path so it runs the same
        // compiled classes, and "--spring-config" always comes before the caller's arguments.
        List<String> cmd = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), Main.class.getName(), "--spring-config", m_Spring));
        cmd.addAll(Arrays.asList(args));
        File log = m_Dir.resolve("out.log").toFile();
        // Merging stderr into stdout and sending both to a file means the child never blocks on a
        // full pipe; each call truncates out.log, so the file holds only the latest run.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
        // Closing stdin after writing gives the child end of input, which the console treats like
        // quit.
        try (OutputStream in = p.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        // Waits at most 60 seconds; destroyForcibly runs in either case so a hung child never
        // outlives the call, and the log is read only afterwards so a timeout still reports what
        // was printed.
        boolean ended = p.waitFor(60, TimeUnit.SECONDS);
        p.destroyForcibly();
        String out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(out, ended);
        assertEquals(out, 0, p.exitValue());
        return out;
    }

    /** The id of the first ticket the run created in Footprints, as logged. */
    private static String createdId(String out) {
        // Takes the first "Ticket ID: <digits>" in the log; for example "Ticket ID: 17" gives
        // "17". The test fails, with the whole log as its message, if none is found.
        Matcher m = Pattern.compile("Ticket ID: (\\d+)").matcher(out);
        assertTrue(out, m.find());
        return m.group(1);
    }

    @Test
    public void findAndCreateTicket() throws Exception {
        String config = "config/config.properties";
        // Each lookup starts its own JVM: 12345 exists in the Footprints data and 4242 does not.
        assertTrue(interlockd("", "--config-file", config, "--find-ticket", "12345").contains("Found ticket with requested ID!"));
        assertTrue(interlockd("", "--config-file", config, "--find-ticket", "4242").contains("Could NOT find ticket with specified ID of: 4242"));

        // The subject and BUSY state come from the child's create path and are read back through
        // m_Tickets.
        ITroubleTicket created = m_Tickets.findTicket(createdId(interlockd("", "--config-file", config, "--create-ticket")));
        assertEquals("Access request to 350002", created.getTicketSubject());
        assertEquals(ITroubleTicket.eTicketState.BUSY, created.getTicketState());

        // Created directly through the client: a HIGH ticket comes back as MAJOR, so priorities
        // are mapped between the two systems on the way in or out.
        ITroubleTicket high = new TroubleTicket();
        high.setTicketSubject("Gate motor 350004 Pinetown");
        high.setTicketPriority(ITroubleTicket.eTicketPriority.HIGH);
        assertEquals(ITroubleTicket.eTicketPriority.MAJOR, m_Tickets.findTicket(m_Tickets.createTicket(high).getTicketId()).getTicketPriority());
    }

    @Test
    public void daemonLoadsScriptsRunsSchedulesAndConsole() throws Exception {
        // The scripts are copied into the temp directory because "--jslibs-dir" below points there
        // and not at the build's jslibs.
        for (String lib : new String[]{"underscore.js", "ticket.js"}) {
            Files.copy(new File(jslibsDir(), lib).toPath(), m_Dir.resolve(lib));
        }
        // extra.js uses underscore's _.map and KeyMapping, so "extra: 2,4 1" shows both were
        // loaded first: [1, 2] doubled joins to "2,4", and one added key gives size 1.
        Files.write(m_Dir.resolve("extra.js"), ("var km = new KeyMapping(); km.add('a', '1');"
                + "out.println('extra: ' + _.map([1, 2], function (x) { return x * 2; }).join(',') + ' ' + km.size());").getBytes(StandardCharsets.UTF_8));
        // Lists extra.js as a library and ticket.js as the ticket script, turns SMS sync off, sets
        // the schedule timeout to 1 and selects LINK mode, which the last assertions check.
        Path config = Files.write(m_Dir.resolve("config.properties"), ("js.libraries=extra.js\njs.ticket=ticket.js\n"
                + "interlock.sync.sms=false\ninterlock.schedule.timeout=1\ninterlock.schedule.mode=LINK\n").getBytes(StandardCharsets.UTF_8));

        // Console input "vm" prints the memory figures, and "quit" stops the daemon with "Exit
        // Interlockd".
        String out = interlockd("vm\nquit\n", "--config-file", config.toString(), "--jslibs-dir", m_Dir.toString(),
                "--disable-requests", "--enable-console");

        assertTrue(out.contains("extra: 2,4 1"));
        assertTrue(out.contains("ticketSystem: schedule run started"));
        assertTrue(out.contains("ticketSystem: monitoring 350001 Hillcrest HH1"));
        assertTrue(out.contains("ticketSystem: schedule run ended"));
        assertTrue(out.contains("Max memory: ") && out.contains("Free memory: "));
        assertTrue(out.contains("Exit Interlockd"));
        // End of input ends the console and the daemon as quit does.
        assertTrue(interlockd("vm\n", "--config-file", config.toString(), "--disable-requests", "--disable-schedules",
                "--enable-console").contains("Exit Interlockd"));
        // Link mode: the access ticket is made in Footprints but not mirrored on Interlock.
        String id = createdId(out);
        // The id is taken from the first run's log, because the second run is started with
        // "--disable-schedules".
        assertTrue(m_Tickets.findTicket(id).getTicketSubject().startsWith("Access request to 350"));
        InterlockSession session = new InterlockSession();
        session.initialize(new InterlockConfig("http://localhost:" + m_Interlock.getPort(), "interlock", "interlock"));
        // In LINK mode no Interlock ticket carries the Footprints id as its system id, so the
        // lookup returns null.
        assertNull(new TicketService(session).findTicketBySystemId(id));
        session.close();
    }
}
