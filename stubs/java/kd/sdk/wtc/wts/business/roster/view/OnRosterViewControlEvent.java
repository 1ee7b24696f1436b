/* Stand-in for the SDK's roster-board custom-control event: its args (page, control and event name are not kept). */
package kd.sdk.wtc.wts.business.roster.view;

public class OnRosterViewControlEvent {

    private final Object args;

    public OnRosterViewControlEvent(String pageId, String controlKey, String eventName, Object args) {
        this.args = args;
    }

    public Object getArgs() {
        return args;
    }
}
