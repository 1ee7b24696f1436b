/* Stand-in for the HR base platform's date helpers: format, parse and calendar differences. */
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class HRDateTimeUtils {

    private HRDateTimeUtils() {
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** null or empty text gives null. */
    public static Date parseDate(String text, String pattern) throws ParseException {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        return new SimpleDateFormat(pattern).parse(text.trim());
    }

    /**
     * Difference from start to end in the given unit: "y" years, "m" calendar months (Jan 31 to
     * Feb 1 is 1), "d" days.
     */
    public static long dateDiff(String unit, Date start, Date end) {
        Calendar s = Calendar.getInstance();
        s.setTime(start);
        Calendar e = Calendar.getInstance();
        e.setTime(end);
        switch (unit) {
            case "y":
                return e.get(Calendar.YEAR) - s.get(Calendar.YEAR);
            case "m":
                return (e.get(Calendar.YEAR) - s.get(Calendar.YEAR)) * 12L + e.get(Calendar.MONTH) - s.get(Calendar.MONTH);
            case "d":
                return kd.wtc.wtbs.common.util.WTCDateUtils.daysBetween(start, end);
            default:
                throw new IllegalArgumentException("unknown unit: " + unit);
        }
    }
}
