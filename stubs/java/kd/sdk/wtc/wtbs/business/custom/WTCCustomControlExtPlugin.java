/* Stand-in for the SDK's extension point of custom-control data: an extension may change what is sent. */
package kd.sdk.wtc.wtbs.business.custom;

import kd.sdk.wtc.wts.business.roster.view.OnRosterViewControlEvent;

public interface WTCCustomControlExtPlugin {

    void setCustomData(OnRosterViewControlEvent event);
}
