package com.jallafen.android.common.calendar;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import java.util.HashMap;
import java.util.Map;

/**
 * One CalendarDay per calendar day, whether it is asked for by a DateTime or a LocalDate.
 */
public class CalendarCache {
    private static Map<LocalDate, CalendarDay> days;

    public static CalendarDay getCalendarDayForDay(DateTime day) {
        return getCalendarDayForDay(day.toLocalDate());
    }

    public static synchronized CalendarDay getCalendarDayForDay(LocalDate day) {
        if (days == null) {
            days = new HashMap<>();
        }
        CalendarDay calendarDay = days.get(day);
        if (calendarDay == null) {
            calendarDay = new CalendarDay(day.toDateTimeAtStartOfDay());
            days.put(day, calendarDay);
        }
        return calendarDay;
    }
}
