/*
 * 从工作日程表同步计划排班：WorkSchSyncRosterPlugin 勾选全部同步（syncall）时，
 * 以 getDateRange 取所选工作日程表覆盖的日期范围；取不到日期时由该插件报错。
 */
package kd.wtc.wts.business.web.roster.syncroster;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.Tuple;

public class SyncRosterService {

    private static final SyncRosterService INS = WTCAppContextHelper.getBean(SyncRosterService.class);

    public static SyncRosterService getInstance() {
        return INS;
    }

    /**
     * 所选工作日程表覆盖的日期范围：最早的开始日期到最晚的结束日期；表头无日期时取其日程明细的日期。
     * 没有任何日期时两端为 null。
     */
    public Tuple<Date, Date> getDateRange(List<Long> workSchIds) {
        Date start = null;
        Date end = null;
        if (workSchIds != null && !workSchIds.isEmpty()) {
            // One query reads all selected schedules. Ids that match no schedule add nothing.
            for (DynamicObject ws : new HRBaseServiceHelper("wtbd_relaworkschedule").query("id,startdate,enddate,entryentity.workdate",
                    new QFilter[]{new QFilter("id", "in", new ArrayList<>(workSchIds))})) {
                List<Date> dates = new ArrayList<>();
                // Header dates are used only when both are present. Otherwise every day row's
                // workdate counts.
                if (ws.getDate("startdate") != null && ws.getDate("enddate") != null) {
                    dates.add(ws.getDate("startdate"));
                    dates.add(ws.getDate("enddate"));
                } else {
                    ws.getDynamicObjectCollection("entryentity").forEach(dayDy -> dates.add(dayDy.getDate("workdate")));
                }
                for (Date date : dates) {
                    if (date == null) {
                        continue;
                    }
                    // Null dates are skipped, and the running minimum and maximum are kept. For
                    // example, schedule A with header days 1–10 and schedule B with rows on days 5
                    // and 15 give the range day 1 to day 15.
                    start = start == null || date.before(start) ? date : start;
                    end = end == null || date.after(end) ? date : end;
                }
            }
        }
        // With no ids or no dates at all, both ends of the tuple are null.
        return new Tuple<>(start, end);
    }
}
