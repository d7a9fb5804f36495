package com.cylalor.thirtydaylib.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Wall-clock times in epoch milliseconds; a day is stored as the milliseconds of its local
 * midnight.
 */
public class TimeUtils {

    public static long now() {
        return System.currentTimeMillis();
    }

    /** Local midnight of the day that holds the given time. */
    public static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** A stored day value back to milliseconds; days are stored as milliseconds already. */
    public static long toMillis(long dayValue) {
        return dayValue;
    }

    public static Date adjustTime(long time) {
        return new Date(time);
    }

    /** The number of days of a month, with the month counted from 0 as Calendar does. */
    public static int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Calendar days from the day of start to the day of end. */
    public static int daysBetween(long start, long end) {
        return (int) Math.round((startOfDay(end) - startOfDay(start)) / 86400000.0);
    }
}
