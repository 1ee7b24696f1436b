/*
 * Shift-swap bill logic used by the roster board and the bill list: RosterSearchService marks the
 * days of pending (submitted, unapproved) swap bills unless the parameter allows rostering on them,
 * and SwShiftBillList shows each shift's time as "HH:mm-HH:mm", "(+1)" or "(-1)" for another day.
 */
package kd.wtc.wts.business.web.swshift;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class SwShiftBillService {

    private static final SwShiftBillService INSTANCE = WTCAppContextHelper.getBean(SwShiftBillService.class);

    /** Bill status of a submitted bill that waits for approval. */
    private static final String STATUS_AUDITING = "B";

    public static SwShiftBillService getInstance() {
        return INSTANCE;
    }

    /**
     * File boid -> swap dates ("yyyy-MM-dd") within [startDate, endDate] of the pending
     * (submitted, not yet approved) shift-swap bills of those files, on either side of the swap.
     */
    public Map<Long, Set<String>> getSwsDataInAuditing(List<Long> attFileBoIds, Date startDate, Date endDate) {
        Map<Long, Set<String>> result = new HashMap<>(16);
        if (attFileBoIds == null || attFileBoIds.isEmpty()) {
            return result;
        }
        Set<Long> boIdSet = new HashSet<>(attFileBoIds);
        QFilter fileFilter = new QFilter("attfilebase.id", "in", boIdSet).or(new QFilter("toattfilebase.id", "in", boIdSet));
        DynamicObject[] billDys = new HRBaseServiceHelper("wts_swshiftbill").query("attfilebase,toattfilebase,billstatus,entryentity",
                new QFilter[]{new QFilter("billstatus", "=", STATUS_AUDITING), fileFilter});
        for (DynamicObject billDy : billDys) {
            Set<String> dates = new HashSet<>(4);
            for (DynamicObject entry : billDy.getDynamicObjectCollection("entryentity")) {
                Date swDate = entry.getDate("swdate");
                if (swDate != null && WTCDateUtils.betweenDay(swDate, startDate, endDate)) {
                    dates.add(WTCDateUtils.date2Str(swDate, "yyyy-MM-dd"));
                }
            }
            for (String side : new String[]{"attfilebase", "toattfilebase"}) {
                long boId = WTCDynamicObjectUtils.getBaseDataId(billDy, side);
                if (boIdSet.contains(boId) && !dates.isEmpty()) {
                    result.computeIfAbsent(boId, k -> new HashSet<>(8)).addAll(dates);
                }
            }
        }
        return result;
    }

    /**
     * A shift's working time as "HH:mm-HH:mm": start and end are seconds of their reference day
     * (referencestartday / referenceendday: -1, 0 or 1 around the roster day); a time on another
     * day than the roster day gets "(-1)" or "(+1)". An off shift without a planned period gives "".
     */
    public String getShiftTime(DynamicObject shiftDy) {
        if (shiftDy.getBoolean("isoff") && shiftDy.getBoolean("offnonplan")) {
            return "";
        }
        return formatSecond(adjust(shiftDy.getString("referencestartday"), shiftDy.getInt("shiftstart")))
                + "-" + formatSecond(adjust(shiftDy.getString("referenceendday"), shiftDy.getInt("shiftend")));
    }

    private static int adjust(String refDay, int second) {
        RefDateType refDateType = RefDateType.from(refDay);
        return refDateType == null ? second : refDateType.getAdjustSecond(second);
    }

    private static String formatSecond(int second) {
        int day = Math.floorDiv(second, 86400);
        int rest = Math.floorMod(second, 86400);
        String text = String.format("%02d:%02d", rest / 3600, rest % 3600 / 60);
        return day == 0 ? text : text + (day > 0 ? "(+" + day + ")" : "(" + day + ")");
    }
}
