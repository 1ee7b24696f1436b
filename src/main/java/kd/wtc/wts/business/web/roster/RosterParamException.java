/*
 * A roster parameter that the user can correct (for example no attendance file linked in the
 * range). WorkSchSyncRosterPlugin throws it while building its sync parameter and catches it to
 * show the message as a tip; other exceptions are not turned into tips.
 */
package kd.wtc.wts.business.web.roster;

public class RosterParamException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RosterParamException(String message) {
        super(message);
    }
}
