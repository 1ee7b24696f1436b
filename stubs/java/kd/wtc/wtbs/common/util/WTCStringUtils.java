/* Stand-in for the suite's string helpers. */
package kd.wtc.wtbs.common.util;

public final class WTCStringUtils {

    private WTCStringUtils() {
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return cs != null && cs.length() > 0;
    }

    /** null stays null; anything else becomes its string form. */
    public static String toStr(Object obj) {
        return obj == null ? null : String.valueOf(obj);
    }
}
