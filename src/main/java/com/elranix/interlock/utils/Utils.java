/*
 * Holds one static helper; the class keeps no state and needs no instance.
 */
package com.elranix.interlock.utils;

public class Utils {

	/**
	 * True for null and for the empty string; blanks are text.
	 */
	public static boolean isStringNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
