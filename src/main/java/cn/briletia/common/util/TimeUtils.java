/*
 * Parses date strings into epoch milliseconds and formats them. Blank or unparseable input gives 0
 * instead of an exception. The current-time getters all read NTPTime.
 */
package cn.briletia.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers; every time is in milliseconds of the app clock ({@link NTPTime}).
 */
public class TimeUtils {

    /** Parses an HTTP date (RFC 1123, GMT); 0 when it cannot. */
    public static long TIME_HTTP_GMT_strToTime(String value) {
        // A new instance on every call avoids sharing SimpleDateFormat between threads. Locale.US
        // keeps the English day and month names parseable on any device.
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return parse(f, value);
    }

    /** Parses {@code value} by {@code pattern}; 0 when it cannot. */
    public static long strToTime(String pattern, String value) {
        return parse(new SimpleDateFormat(pattern, Locale.CHINA), value);
    }

    private static long parse(SimpleDateFormat f, String value) {
        // 0 is the failure value, and it is also the epoch.
        if (value == null || value.trim().length() == 0) {
            return 0;
        }
        try {
            // parse may stop before the end of the text, so extra characters after a valid date
            // are accepted.
            return f.parse(value.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String YYYY_MM_DD(long time) {
        // Formats in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    public static long currentTimeMillis() {
        return NTPTime.currentTimeMillis();
    }

    public static long currentTime() {
        return NTPTime.currentTimeMillis();
    }

    public static long now() {
        return NTPTime.currentTimeMillis();
    }
}
