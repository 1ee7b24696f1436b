/* Stand-in for the suite's date helpers: month bounds, day arithmetic, formatting and parsing. */
package kd.wtc.wtbs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class WTCDateUtils {

    private WTCDateUtils() {
    }

    /** First day (00:00) of a month; month is 1-based. */
    public static Date getFirstDayOfMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, 1);
        return cal.getTime();
    }

    /** Last day (00:00) of a month; month is 1-based. */
    public static Date getLastDayOfMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, 1);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return cal.getTime();
    }

    public static Date getBeginDayOfMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return getFirstDayOfMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
    }

    public static Date getEndDayOfMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return getLastDayOfMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
    }

    /** The same day at 00:00:00.000. */
    public static Date getZeroDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static Date addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    /** Whole days from start to end by calendar day (the 1st to the 31st gives 30). */
    public static int daysBetween(Date start, Date end) {
        long startMs = getZeroDate(start).getTime();
        long endMs = getZeroDate(end).getTime();
        // Rounded so that a daylight-saving hour does not lose a day.
        return (int) Math.round((endMs - startMs) / (double) TimeUnit.DAYS.toMillis(1));
    }

    /** True when date's day lies within [start, end] by day; a null bound is open. */
    public static boolean betweenDay(Date date, Date start, Date end) {
        Date day = getZeroDate(date);
        return (start == null || !day.before(getZeroDate(start))) && (end == null || !day.after(getZeroDate(end)));
    }

    public static String date2Str(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** Parses by the pattern; a shorter text (a bare date for a date-time pattern) is parsed by the pattern's head. */
    public static Date str2Date(String str, String pattern) {
        if (str == null || str.trim().isEmpty()) {
            return null;
        }
        String text = str.trim();
        String usePattern = text.length() < pattern.length() ? pattern.substring(0, Math.min(pattern.length(), text.length())) : pattern;
        try {
            return new SimpleDateFormat(usePattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date: " + text, e);
        }
    }
}
