package kd.wtc.wts.business.web.roster;

/**
 * A roster parameter that the user can correct (for example no attendance file in the range).
 * Forms catch it and show its message as a tip.
 */
public class RosterParamException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RosterParamException(String message) {
        super(message);
    }
}
