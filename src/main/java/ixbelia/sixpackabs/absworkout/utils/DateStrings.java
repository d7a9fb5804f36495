/*
 * Builds a year-month-day string from a timestamp in the default time zone; Calendar.MONTH is
 * zero-based, so March gives 2, and no field is zero-padded.
 */
package ixbelia.sixpackabs.absworkout.utils;

import java.util.Calendar;

public class DateStrings {

    public static int defaultCount = 4;

    public static String formatDate(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        return year + "-" + month + "-" + day;
    }

}
