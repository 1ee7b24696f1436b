package kd.wtc.wts;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import kd.sdk.wtc.wts.business.roster.validate.RosterValidateExtPlugin;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/** A roster validation extension for the tests: it refuses the plan cell of file 501 on the range's first day. */
public class RosterValidateExt implements RosterValidateExtPlugin {

    @Override
    public Map<Long, Map<String, Map<String, String>>> validateRoster(Set<Long> attFileBoIds, Date startDate, Date endDate) {
        return Map.of(501L, Map.of(WTCDateUtils.date2Str(startDate, "yyyy-MM-dd"), Map.of("plan", "refused")));
    }
}
