/*
 * Configures log4j from the first source that applies: a properties file named by the
 * log4j.configuration system property, then log4j.properties in the working directory, then a
 * console appender with a fixed pattern.
 */
package com.elranix.interlock.utils;

import java.io.File;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;

public class LoggingSetup {

	private void loadDefaults() {
		// The relative path is resolved against the process working directory.
		File file = new File("log4j.properties");
		if (file.exists()) {
			System.out.println("Found default file");
			PropertyConfigurator.configure(file.getAbsolutePath());
		} else {
			System.out.println("Could not find default file, load ConsoleAppender");
			PatternLayout layout = new PatternLayout(
					"%d [%t] %-5p %c - %m%n");
			ConsoleAppender consoleApp = new ConsoleAppender(layout);
			BasicConfigurator.configure(consoleApp);
		}
	}

	public void setupLogging() {
		String log4j = System.getProperty("log4j.configuration");
		if (log4j != null) {
			System.out.println("Property not null");
			File file = new File(log4j);
			if (file.exists()) {
				System.out.println("Property file found");
				PropertyConfigurator.configure(log4j);
			} else {
				// If the property names a file that does not exist, setup falls back to the
				// defaults instead of failing.
				loadDefaults();
			}
		} else {
			System.out.println("No property defined");
			loadDefaults();
		}
	}
}
