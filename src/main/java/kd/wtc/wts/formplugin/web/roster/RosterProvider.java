/*
 * 排班列表数据：按列表的过滤和排序取排班行，每行的考勤档案显示为排班日期当天有效的档案版本
 * （行上保存的是档案 boid）。RosterListPlugin 在 beforeCreateListDataProvider 中创建它。
 */
package kd.wtc.wts.formplugin.web.roster;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IPageCache;
import kd.bos.mvc.list.ListDataProvider;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class RosterProvider extends ListDataProvider {

    public RosterProvider(IPageCache pageCache) {
    }

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        // The page as the list's filters and sort give it; these rows are changed in place and
        // returned.
        DynamicObjectCollection rows = super.getData(start, limit);
        Set<Long> boIds = new HashSet<>();
        Date minDate = null;
        Date maxDate = null;
        for (DynamicObject row : rows) {
            Date date = row.getDate("rosterdate");
            long boId = WTCDynamicObjectUtils.getBaseDataId(row, "attfilebase");
            // Rows with no roster date or no file (boid 0) are left out of the query and keep the
            // attfilebase they were loaded with.
            if (date == null || boId == 0L) {
                continue;
            }
            boIds.add(boId);
            // The earliest and latest date on the page bound one history query for all rows; e.g.
            // rows on 2 and 20 March query the versions for 2 to 20 March.
            minDate = minDate == null || date.before(minDate) ? date : minDate;
            maxDate = maxDate == null || date.after(maxDate) ? date : maxDate;
        }
        // No usable row: the page is returned as loaded, without querying history.
        if (boIds.isEmpty()) {
            return rows;
        }
        // Versions of each collected boid within the range, with only the listed fields loaded.
        Map<Long, List<DynamicObject>> versionMap = WTCHisServiceHelper.queryHisVersionDyMap("wtp_attfilebase", boIds, minDate, maxDate,
                "boid,number,name,org,affiliateadminorg,empgroup");
        for (DynamicObject row : rows) {
            Date date = row.getDate("rosterdate");
            long boId = WTCDynamicObjectUtils.getBaseDataId(row, "attfilebase");
            // The version valid on this row's own date; when none is found, the row keeps its
            // loaded value.
            DynamicObject version = date == null ? null : WTCHisServiceHelper.getCurrVersionDy(versionMap, boId, date);
            if (version != null) {
                // Replaces the row's file with that version, so the list shows the number, name,
                // org and groups valid on the roster day.
                row.set("attfilebase", version);
            }
        }
        return rows;
    }
}
