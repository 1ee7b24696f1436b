/* Stand-in for the suite's user time-zone helpers; the host runs every user in the machine's zone. */
package kd.wtc.wtbs.common.util;

import java.util.Date;
import java.util.TimeZone;

public final class WTCInteDateUtil {

    private WTCInteDateUtil() {
    }

    public static UserTimeZone getUserTimeZone() {
        return new UserTimeZone(TimeZone.getDefault());
    }

    /** The given moment as the user sees it (the same moment, as the user's zone is the host's). */
    public static Date getUserDate(Date date) {
        return date;
    }

    /** The user's time zone. */
    public static class UserTimeZone {
        private final TimeZone timeZone;

        public UserTimeZone(TimeZone timeZone) {
            this.timeZone = timeZone;
        }

        public TimeZone getTimeZone() {
            return timeZone;
        }
    }
}
