package com.bribemex.treatments.utils;

import android.support.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Date formatting and calendar-day arithmetic shared by the screens, the reward rules and the
 * reminders. Every formatter gives an empty text for a null date.
 */
public class DateUtils
{
    /**
     * Days from one injection to the next.
     */
    public static final int INJECTION_INTERVAL_DAYS = 28;

    private DateUtils()
    {
    }

    /**
     * For example 04/03/2019.
     */
    public static String getFormattedDate(@Nullable Date date)
    {
        return format("dd/MM/yyyy", date);
    }

    /**
     * For example Mar 04.
     */
    public static String getFormattedDateShort(@Nullable Date date)
    {
        return format("MMM dd", date);
    }

    public static String getFormattedDateWithTime(@Nullable Date date)
    {
        return format("dd/MM/yyyy HH:mm", date);
    }

    public static String getFormattedTime(@Nullable Date date)
    {
        return format("HH:mm", date);
    }

    private static String format(String pattern, @Nullable Date date)
    {
        // A formatter is built per call because SimpleDateFormat is not safe to share between
        // threads. Locale.ENGLISH keeps month names such as Mar the same whatever the device
        // language.
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /**
     * Whole calendar days from b to a, whatever the time of day: positive when a is on a later
     * day, so tomorrow against today gives 1 and yesterday gives -1.
     */
    public static int calculateDiffDays(Date a, Date b)
    {
        // Both dates are moved to midnight first, so 23:59 and 00:01 on the next day give 1.
        long diff = startOfDay(a).getTimeInMillis() - startOfDay(b).getTimeInMillis();
        // Rounded, since a day across a daylight saving change is an hour shorter or longer.
        return (int) Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
    }

    /**
     * Compares the calendar dates alone: below 0 when c1 is on an earlier day, 0 on the same day,
     * above 0 on a later day.
     */
    public static int compareDateWithoutTime(Calendar c1, Calendar c2)
    {
        return calculateDiffDays(c1.getTime(), c2.getTime());
    }

    /**
     * The next injection is due a fixed interval after the one just taken, whatever the previous
     * due date was.
     */
    public static Date calculateNextDueDate(@Nullable Date currentDue, Date injection)
    {
        // The result keeps the time of day of the injection. Example: 04/03/2019 10:00 gives
        // 01/04/2019 10:00.
        Calendar next = Calendar.getInstance();
        next.setTime(injection);
        next.add(Calendar.DAY_OF_YEAR, INJECTION_INTERVAL_DAYS);
        return next.getTime();
    }

    /**
     * Uses the default time zone, so a day is the local calendar day of the device.
     */
    private static Calendar startOfDay(Date date)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }
}
