package team.gimolaro.everydayplancecker.utils;

import java.util.Calendar;

/**
 * Date helpers on the default time zone. Weeks start on Sunday.
 */
public class UtilOfDate {

    private static Calendar getCalendar(long time) {
        // A new Calendar on each call, in the default zone, so no caller shares one.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    public static int getYear(long time) {
        return getCalendar(time).get(Calendar.YEAR);
    }

    /**
     * 1 to 12.
     */
    public static int getMonth(long time) {
        return getCalendar(time).get(Calendar.MONTH) + 1;
    }

    public static int getDate(long time) {
        return getCalendar(time).get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Sunday 1 to Saturday 7.
     */
    public static int getDayOfWeek(long time) {
        return getCalendar(time).get(Calendar.DAY_OF_WEEK);
    }

    public static boolean isSameDate(long time1, long time2) {
        // Two times on one local day, e.g. 00:01 and 23:59, give the same midnight.
        return getSaveTime(time1) == getSaveTime(time2);
    }

    /**
     * Whole weeks from the Sunday that starts begin's week to the Sunday that starts end's week.
     */
    public static int getWeekCountBetween(long begin, long end) {
        // E.g. a Wednesday to the Monday 12 days later: the two Sundays are 14 days apart, which
        // gives 2.
        long weekMillis = 7L * 24 * 60 * 60 * 1000;
        // Rounded, so a daylight saving hour between the two Sundays does not cut a week off.
        return Math.round((float) (getWeekStart(end) - getWeekStart(begin)) / weekMillis);
    }

    private static long getWeekStart(long time) {
        Calendar calendar = getCalendar(getSaveTime(time));
        // DAY_OF_WEEK is 1 on Sunday, so this steps back 0 to 6 days; a Wednesday (4) moves back
        // 3.
        calendar.add(Calendar.DAY_OF_MONTH, 1 - calendar.get(Calendar.DAY_OF_WEEK));
        return calendar.getTimeInMillis();
    }

    public static boolean isInTime(long begin, long end, long time) {
        // Both ends count as in time.
        return begin <= time && time <= end;
    }

    /**
     * The start (00:00) of the time's day, so every check of one day is stored with one time.
     */
    public static long getSaveTime(long time) {
        Calendar calendar = getCalendar(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
