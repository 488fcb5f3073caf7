/*
 * Checks TimeUtils' minute-precision text in GMT in both directions, and that null, empty or
 * unparseable input gives the current time instead of failing.
 */
package com.elranix.interlock.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class TimeUtilsTest {
	// 2024-03-05 14:07:00 GMT
	private static final long MARCH_5_1407 = 1709647620000L;

	@Test
	public void datesConvertToAndFromGmtMinutes() {
		assertEquals(new Date(MARCH_5_1407), TimeUtils.getDateFromString("2024-03-05 14:07"));
		// 59999 ms is the last millisecond of that minute and still formats as the same minute, so
		// seconds are dropped, not rounded.
		assertEquals("2024-03-05 14:07", TimeUtils.getStringFromDate(new Date(MARCH_5_1407 + 59999)));
	}

	@Test
	public void missingOrUnparseableTextGivesTheCurrentTime() {
		// The slash form counts as unparseable, just like null and empty.
		for (String text : new String[] { null, "", "05/03/2024 14:07" }) {
			long before = System.currentTimeMillis();
			long parsed = TimeUtils.getDateFromString(text).getTime();
			// Readings taken before and after the call bracket the fallback "now".
			assertTrue(String.valueOf(text), parsed >= before && parsed <= System.currentTimeMillis());
		}
	}

	@Test
	public void nullDateFormatsTheCurrentTime() {
		String before = TimeUtils.getStringFromDate(new Date());
		String now = TimeUtils.getStringFromDate(null);
		String after = TimeUtils.getStringFromDate(new Date());
		// Either neighbour may match, in case the minute changes between the calls.
		assertTrue(now, now.equals(before) || now.equals(after));
	}
}
