/*
 * Turns a java.util.Date into a date-only date4j DateTime. The date is read through Calendar in
 * the device's default time zone, and the time of day is dropped.
 */
package module.calander;

import java.util.Calendar;
import java.util.Date;

import hirondelle.date4j.DateTime;

/**
 * Conversions between java.util dates and date4j DateTimes.
 */
public class CalendarHelper {

    public static DateTime convertDateToDateTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar months are 0-based and date4j months are 1-based, so Calendar's 0 for January
        // becomes 1.
        return DateTime.forDateOnly(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }
}
