/*
 * Holds a fixed HTML page, a bold-labelled paragraph and a two-row table, as a compile-time
 * constant needing no file or network.
 */
package com.elranix.interlock.interlockd;

/**
 * A sample HTML page for Main.ParseHTML: a table of cells and bold paragraph text.
 */
public class Test {
	public static final String HTML = "<html><head><title>Interlock sample</title></head><body>"
			+ "<p><b>Site:</b> SITE-0001 Main gate</p>"
			+ "<table>"
			+ "<tr><td>Lock</td><td>State</td></tr>"
			+ "<tr><td>SITE-0001 Main gate</td><td>Closed</td></tr>"
			+ "</table>"
			+ "</body></html>";
}
