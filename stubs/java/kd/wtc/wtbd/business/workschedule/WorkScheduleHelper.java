/* Stand-in for the base data's work-schedule helper: the attendance files whose versions use the schedules. */
package kd.wtc.wtbd.business.workschedule;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;

public class WorkScheduleHelper {

    /** Boids of the files with a version in [startDate, endDate] whose workschedule is one of the schedules. */
    public static Set<Long> getAttFileIdsOfWsIds(Collection<Long> workScheduleIds, Date startDate, Date endDate) {
        Set<Long> fileBoIds = new LinkedHashSet<>();
        for (DynamicObject dy : Store.query("wtp_attfilebase", new QFilter[]{new QFilter("workschedule", "in", workScheduleIds)}, "number")) {
            if (WTCHisServiceHelper.overlaps(dy, startDate, endDate)) {
                fileBoIds.add(dy.getLong("boid") != 0L ? dy.getLong("boid") : dy.getLong("id"));
            }
        }
        return fileBoIds;
    }
}
