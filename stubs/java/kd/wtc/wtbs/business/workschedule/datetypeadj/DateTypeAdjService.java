/* Stand-in for the suite's date-type adjustment service: a wtbd_datetypeadj row as a DateTypeAdj rule. */
package kd.wtc.wtbs.business.workschedule.datetypeadj;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.workschdule.datetypeadj.DateTypeAdj;

public class DateTypeAdjService {

    public static DateTypeAdjService getInstance() {
        return WTCAppContextHelper.getBean(DateTypeAdjService.class);
    }

    /** The rule with this id, or null. */
    public DateTypeAdj getDateTypeAdj(long id) {
        DynamicObject dy = Store.find("wtbd_datetypeadj", id);
        if (dy == null) {
            return null;
        }
        Set<Integer> weekdays = new HashSet<>(8);
        String weekdayText = dy.getString("weekdays");
        if (weekdayText != null) {
            for (String part : weekdayText.split(",")) {
                if (!part.trim().isEmpty()) {
                    weekdays.add(Integer.valueOf(part.trim()));
                }
            }
        }
        DynamicObject offType = dy.getDynamicObject("offdatetype");
        DynamicObject workType = dy.getDynamicObject("workdatetype");
        return new DateTypeAdj(dy.getBoolean("needshiftofftype"), weekdays,
                WTCDynamicObjectUtils.getBaseDataId(dy, "offdatetype"), WTCDynamicObjectUtils.getBaseDataId(offType, "dateproperty"),
                WTCDynamicObjectUtils.getBaseDataId(dy, "workdatetype"), WTCDynamicObjectUtils.getBaseDataId(workType, "dateproperty"));
    }
}
