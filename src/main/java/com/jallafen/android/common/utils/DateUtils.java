package com.jallafen.android.common.utils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

import java.util.Locale;

public class DateUtils {

    /**
     * Timer text for a duration in ms: "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String getTimerTime(long ms) {
        long seconds = ms / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static boolean isSameDay(DateTime day, DateTime otherDay) {
        return day != null && otherDay != null && day.toLocalDate().equals(otherDay.toLocalDate());
    }

    public static boolean isCurrentDay(DateTime day) {
        return isSameDay(day, DateTime.now());
    }

    /**
     * Today, at the start of the day.
     */
    public static DateTime getLenientDay() {
        return DateTime.now().withTimeAtStartOfDay();
    }

    /**
     * The Monday that starts the given week of the given week-based year.
     */
    public static DateTime getFirstDayOfWeek(int year, int week) {
        return new LocalDate().withWeekyear(year).withWeekOfWeekyear(week).withDayOfWeek(DateTimeConstants.MONDAY).toDateTimeAtStartOfDay();
    }
}
