/* Stand-in for the SDK's roster-board custom-control event: the page, control, event name and args. */
package kd.sdk.wtc.wts.business.roster.view;

public class OnRosterViewControlEvent {

    private final String pageId;
    private final String controlKey;
    private final String eventName;
    private final Object args;

    public OnRosterViewControlEvent(String pageId, String controlKey, String eventName, Object args) {
        this.pageId = pageId;
        this.controlKey = controlKey;
        this.eventName = eventName;
        this.args = args;
    }

    public Object getArgs() {
        return args;
    }
}
