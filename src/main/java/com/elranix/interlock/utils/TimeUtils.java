/*
 * Converts between Date and "yyyy-MM-dd HH:mm" text in GMT, using the current time when input is
 * null, empty or unparseable.
 */
package com.elranix.interlock.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

    public static Date getDateFromString(String value) {
        // Kept as the result when value is null or empty.
        Date transDate = Calendar.getInstance().getTime();

        if (value != null && !value.isEmpty()) {

            // A new formatter per call, since SimpleDateFormat keeps mutable parse state.
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            // Both methods use GMT, so parsing their own output gives back the same minute.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                transDate = sdf.parse(value);
            } catch (ParseException ex) {
                // A parse failure yields the current time instead of an exception.
                transDate = Calendar.getInstance().getTime();
            }
        }
        return transDate;
    }

    public static String getStringFromDate(Date value) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        String strDate = null;

        if (value != null) {
            strDate = sdf.format(value);
        } else {
            // Null input formats the current moment, so the result is never null.
            strDate = sdf.format(Calendar.getInstance().getTime());
        }
        return strDate;
    }
}
