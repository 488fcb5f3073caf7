/*
 * Fixes the two RegexUtils rules for lock descriptions: isSiteGate is false only for a six-digit
 * number followed by HH, ML or DB with optional digits, and getSiteId returns the first run of
 * three to six digits, or null.
 */
package com.elranix.interlock.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegexUtilsTest {

	@Test
	public void siteGateIsAnythingButSixDigitsEndingInHhMlOrDb() {
		for (String box : new String[] { "123456 Tower HH", "123456-ML2", "654321 site DB12" }) {
			assertFalse(box, RegexUtils.isSiteGate(box));
		}
		// Five digits, a lowercase suffix, a reversed order or trailing words all make a gate.
		for (String gate : new String[] { "Main gate 123456", "12345 HH", "HH 123456", "123456 HH2 east", "123456 hh" }) {
			assertTrue(gate, RegexUtils.isSiteGate(gate));
		}
	}

	@Test
	public void siteIdIsTheFirstRunOfThreeToSixDigits() {
		assertEquals("12345", RegexUtils.getSiteId("Site 12345 gate 678"));
		// A longer run is cut to its first six digits, not skipped; a two-digit run is skipped.
		assertEquals("123456", RegexUtils.getSiteId("12345678 HH"));
		assertEquals("3456", RegexUtils.getSiteId("A12 B3456"));
		assertNull(RegexUtils.getSiteId("Gate 12"));
	}
}
