package com.veltavo.discoverygo.helpers;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Time conversions and formats.
 */
public final class TimeUtils {
    private static final String[] API_DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd"};

    private TimeUtils() {
    }

    public static long toSeconds(long millis) {
        return TimeUnit.MILLISECONDS.toSeconds(millis);
    }

    public static long millisToSeconds(long millis) {
        return toSeconds(millis);
    }

    public static long toMillis(long seconds) {
        return TimeUnit.SECONDS.toMillis(seconds);
    }

    /** A duration in seconds as m:ss, or h:mm:ss from an hour on. */
    public static String formatTime(Context context, long seconds) {
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return hours > 0 ? String.format(locale, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(locale, "%d:%02d", minutes, secs);
    }

    /** This device's offset from UTC, as +hh:mm or -hh:mm. */
    public static String getUtcTimeOffset() {
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return String.format(Locale.US, "%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    /** An API date (ISO 8601) in the given pattern, or null when there is none or it can't be read. */
    public static String formatDate(String apiDate, String pattern) {
        if (apiDate == null) {
            return null;
        }
        String date = apiDate.endsWith("Z") ? apiDate.substring(0, apiDate.length() - 1) + "+0000" : apiDate;
        for (String format : API_DATE_FORMATS) {
            try {
                Date parsed = new SimpleDateFormat(format, Locale.US).parse(date);
                return new SimpleDateFormat(pattern, Locale.US).format(parsed);
            } catch (ParseException ignored) {
                // next format
            }
        }
        return null;
    }
}
