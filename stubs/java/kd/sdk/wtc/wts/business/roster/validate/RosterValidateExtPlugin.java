/* Stand-in for the SDK's extension point of roster validation: an extension refuses cells of the board. */
package kd.sdk.wtc.wts.business.roster.validate;

import java.util.Date;
import java.util.Map;
import java.util.Set;

public interface RosterValidateExtPlugin {

    /** File boid -> day "yyyy-MM-dd" -> "plan"/"actual" -> the message of each cell the extension refuses. */
    Map<Long, Map<String, Map<String, String>>> validateRoster(Set<Long> attFileBoIds, Date startDate, Date endDate);
}
