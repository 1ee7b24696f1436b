/*
 * Stand-in for the suite's roster service over the host store: person rosters (wts_personroster,
 * one row per file, day and roster type "0" plan / "1" actual) and admin-org rosters
 * (wts_orgroster, one row per admin org and day). A saved row replaces the row of its key, so
 * the stored row of a key is always its current version.
 */
package kd.wtc.wtbs.business.web;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class WTCRosterService {

    private static final String PERSON_ROSTER = "wts_personroster";
    private static final String ORG_ROSTER = "wts_orgroster";

    /** Person rosters of the files (boids) in [startDate, endDate]; rosterType null = plan and actual. */
    public static DynamicObject[] getPersonRosterDyByAttFileBaseBoId(Collection<Long> attFileBoIds, Date startDate, Date endDate,
                                                                     String rosterType) {
        return getPersonRosterDyByAttFileBaseBoId(attFileBoIds, startDate, endDate, rosterType, null);
    }

    /** As above, also limited by an extra filter when one is given. */
    public static DynamicObject[] getPersonRosterDyByAttFileBaseBoId(Collection<Long> attFileBoIds, Date startDate, Date endDate,
                                                                     String rosterType, QFilter extFilter) {
        List<QFilter> filters = dateFilters(startDate, endDate);
        filters.add(new QFilter("attfilebase", "in", attFileBoIds));
        if (rosterType != null) {
            filters.add(new QFilter("rostertype", "=", rosterType));
        }
        filters.add(extFilter);
        return Store.query(PERSON_ROSTER, filters.toArray(new QFilter[0]), "rosterdate,rostertype");
    }

    /** Admin-org rosters of the orgs in [startDate, endDate], limited by an extra filter when one is given. */
    public static DynamicObject[] getAdminOrgRosterDy(Collection<Long> adminOrgIds, Date startDate, Date endDate, QFilter extFilter) {
        List<QFilter> filters = dateFilters(startDate, endDate);
        filters.add(new QFilter("adminorg", "in", adminOrgIds));
        filters.add(extFilter);
        return Store.query(ORG_ROSTER, filters.toArray(new QFilter[0]), "rosterdate");
    }

    /** File boid -> one duty shift per roster row; the rows are read when none are given. */
    public static Map<Long, List<DutyShift>> getShiftDutyMapByAttFileBaseBoId(Collection<Long> attFileBoIds, Date startDate,
                                                                             Date endDate, DynamicObject[] rosterDys) {
        DynamicObject[] rows = rosterDys != null ? rosterDys : getPersonRosterDyByAttFileBaseBoId(attFileBoIds, startDate, endDate, null);
        Map<Long, List<DutyShift>> map = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(row, "attfilebase");
            Date rosterDate = row.getDate("rosterdate");
            if (!attFileBoIds.contains(fileBoId) || !WTCDateUtils.betweenDay(rosterDate, startDate, endDate)) {
                continue;
            }
            DutyShift dutyShift = new DutyShift();
            dutyShift.setId(row.getLong("id"));
            dutyShift.setAttFileBoId(fileBoId);
            dutyShift.setRosterDate(WTCDateUtils.getZeroDate(rosterDate));
            dutyShift.setRosterType(row.getString("rostertype"));
            dutyShift.setShiftId(WTCDynamicObjectUtils.getBaseDataId(row, "shift"));
            dutyShift.setDateTypeId(WTCDynamicObjectUtils.getBaseDataId(row, "datetype"));
            dutyShift.setDatePropertyId(WTCDynamicObjectUtils.getBaseDataId(row, "dateproperty"));
            dutyShift.setHoliday(row.getString("holiday"));
            dutyShift.setLock(row.getBoolean("islock"));
            dutyShift.setPlanComplete(row.getBoolean("plancomplete"));
            map.computeIfAbsent(fileBoId, k -> new ArrayList<>()).add(dutyShift);
        }
        return map;
    }

    /**
     * Saves rosters (person or admin-org). Each saved row becomes the current version of its key
     * (file, day and roster type; or admin org and day): the stored row it replaces is removed,
     * and of several rows with one key in the batch the last one is kept.
     */
    public static void saveRosterData(DynamicObject[] rosterDys) {
        if (rosterDys == null || rosterDys.length == 0) {
            return;
        }
        String entity = rosterDys[0].getDynamicObjectType().getName();
        DynamicObject[] batch = getDistinctDys(rosterDys);
        Map<String, DynamicObject> byKey = new LinkedHashMap<>();
        for (DynamicObject dy : batch) {
            byKey.put(key(dy), dy);
            if (dy.containsProperty("iscurrentversion")) {
                dy.set("iscurrentversion", true);
            }
        }
        List<Object> replaced = new ArrayList<>();
        for (DynamicObject stored : Store.rows(entity)) {
            DynamicObject saving = byKey.get(key(stored));
            if (saving != null && saving.getLong("id") != stored.getLong("id")) {
                replaced.add(stored.getPkValue());
            }
        }
        if (!replaced.isEmpty()) {
            Store.delete(entity, replaced.toArray());
        }
        Store.save(batch);
    }

    /** One row per key (file, day and roster type; or admin org and day): the later row wins unless only the earlier is current. */
    public static DynamicObject[] getDistinctDys(DynamicObject[] rosterDys) {
        Map<String, DynamicObject> byKey = new LinkedHashMap<>();
        for (DynamicObject dy : rosterDys) {
            String key = key(dy);
            DynamicObject prev = byKey.get(key);
            if (prev != null && isCurrent(prev) && !isCurrent(dy)) {
                continue;
            }
            byKey.remove(key);
            byKey.put(key, dy);
        }
        return byKey.values().toArray(new DynamicObject[0]);
    }

    private static boolean isCurrent(DynamicObject dy) {
        return dy.containsProperty("iscurrentversion") && dy.getBoolean("iscurrentversion");
    }

    private static String key(DynamicObject dy) {
        String day = WTCDateUtils.date2Str(dy.getDate("rosterdate"), "yyyy-MM-dd");
        if (ORG_ROSTER.equals(dy.getDynamicObjectType().getName())) {
            return WTCDynamicObjectUtils.getBaseDataId(dy, "adminorg") + "_" + day;
        }
        return WTCDynamicObjectUtils.getBaseDataId(dy, "attfilebase") + "_" + day + "_" + dy.getString("rostertype");
    }

    private static List<QFilter> dateFilters(Date startDate, Date endDate) {
        List<QFilter> filters = new ArrayList<>(4);
        if (startDate != null) {
            filters.add(new QFilter("rosterdate", ">=", WTCDateUtils.getZeroDate(startDate)));
        }
        if (endDate != null) {
            filters.add(new QFilter("rosterdate", "<=", WTCDateUtils.getZeroDate(endDate)));
        }
        return filters;
    }
}
