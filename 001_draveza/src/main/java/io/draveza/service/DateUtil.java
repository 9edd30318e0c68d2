/*
 * Formats times as strings: the current UTC offset of the device's default time zone, and a given
 * epoch-millisecond time rendered in UTC, either compactly or with milliseconds.
 */
package io.draveza.service;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    public static String getTimezoneOffset(){

        SimpleDateFormat formatter = new SimpleDateFormat("Z", new Locale("en_US"));
        Date date = new Date();

        // The "Z" pattern gives a sign and four digits, such as +0900.
        return formatter.format(date);
    }

    public static String formatCompactTimestamp(long time)
    {
        // For example, time 0 gives 19700101000000.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", new Locale("en_US"));
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        return formatter.format(time);

    }

    public static String formatTimestamp(long time)
    {
        // For example, time 0 gives 1970-01-01 00:00:00.000.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", new Locale("en_US"));

        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        return formatter.format(time);

    }
}
