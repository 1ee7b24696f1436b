/*
 * Validation of person and admin-org rosters before RosterDataService, BatchRosterViewService and
 * RosterSubTask save them; it saves nothing. A person row fails when its day is outside the file's
 * effective range, the user has no right on that day's file version, the day is frozen, the stored
 * roster is locked (and stays locked), or its shift overlaps the day before or after. Failures
 * come back as FailMsgVo typed by RosterValidTypeEnum.
 */
package kd.wtc.wts.business.web.roster;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.sdk.wtc.wts.business.roster.validate.RosterValidateExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.web.WTCRosterService;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wts.common.constants.roster.RosterConst;
import kd.wtc.wts.common.constants.roster.RosterExtCaseConst;
import kd.wtc.wts.common.enums.roster.RosterTypeEnum;
import kd.wtc.wts.common.enums.roster.RosterValidTypeEnum;
import kd.wtc.wts.common.model.RosterAdminOrgModel;
import kd.wtc.wts.common.model.RosterInfoModel;
import kd.wtc.wts.common.model.roster.FailMsgVo;
import kd.wtc.wts.common.model.roster.RosterOrgValidateResult;
import kd.wtc.wts.common.model.roster.RosterValidateResult;
import kd.wtc.wts.common.model.roster.log.RosterAddLogParam;
import kd.wtc.wts.common.model.roster.viewmodel.TimeOverLapVO;

public class RosterValidateService {

    /**
     * The shared instance comes from the application context through getInstance, and the class
     * keeps no other fields, so each call works only on its own arguments and locals.
     */
    private static final RosterValidateService INS = WTCAppContextHelper.getBean(RosterValidateService.class);

    public static RosterValidateService getInstance() {
        return INS;
    }

    /**
     * Extension validation of the board's cells: file boid -> day "yyyy-MM-dd" -> "plan"/"actual"
     * -> failure message, merged from the roster validation extensions registered for the case.
     */
    public Map<Long, Map<String, Map<String, String>>> validateRosterForExt(Set<Long> attFileBoIds, Date startDate, Date endDate) {
        Map<Long, Map<String, Map<String, String>>> result = new HashMap<>(16);
        // Each per-file map an extension returns is folded into result day by day, and putAll
        // means a later message for the same "plan" or "actual" key replaces an earlier one for
        // that file and day.
        WTCPluginProxyFactory.create(RosterValidateExtPlugin.class, RosterExtCaseConst.ROSTER_VALIDATE_CASE_NUMBER)
                .invokeReplace(plugin -> plugin.validateRoster(attFileBoIds, startDate, endDate).forEach((boId, dayMap) ->
                        dayMap.forEach((day, msgMap) -> result.computeIfAbsent(boId, k -> new HashMap<>(16))
                                .computeIfAbsent(day, k -> new HashMap<>(2)).putAll(msgMap))));
        return result;
    }

    /** Whether one of the file versions the user may see is valid on the day. */
    public boolean hasRosterDateAttFileBasePerm(List<DynamicObject> attFileDyList, Date rosterDate) {
        // validate passes rightVersions.get(boId) here, so a file with no visible versions arrives
        // as null and its rows fail the right check.
        if (attFileDyList == null || rosterDate == null) {
            return false;
        }
        return attFileDyList.stream().anyMatch(dy -> isValidOn(dy, rosterDate));
    }

    /** Whether a version (bsed to bsled, an open end unlimited) is valid on the day. */
    static boolean isValidOn(DynamicObject version, Date day) {
        // date() gives null when the loaded version lacks bsed or bsled, and that null goes
        // straight to betweenDay.
        return WTCDateUtils.betweenDay(day, date(version, "bsed"), date(version, "bsled"));
    }

    /** Validation of the rows of a background roster task page. */
    public RosterValidateResult validRosterDy(List<DynamicObject> rosterDys, Date startDate, Date endDate,
                                              RosterAddLogParam rosterAddLogParam, long mainTaskId) {
        // Runs every check, including the shift overlap with the neighbouring days.
        return validate(rosterDys, rosterAddLogParam, true);
    }

    /** Validation of edited or locked/unlocked rows. */
    public RosterValidateResult validateRosters(List<DynamicObject> rosterDys, RosterAddLogParam rosterAddLogParam) {
        // Same full check as a task page, overlap included.
        return validate(rosterDys, rosterAddLogParam, true);
    }

    /** Validation of rows whose date type is adjusted (their shifts do not change). */
    public RosterValidateResult validRosterForAdjust(List<DynamicObject> rosterDys, RosterAddLogParam rosterAddLogParam) {
        // With checkOverlap false, the effective-range, right, frozen and lock checks still run;
        // only the neighbour overlap test and its shift version query are skipped.
        return validate(rosterDys, rosterAddLogParam, false);
    }

    private RosterValidateResult validate(List<DynamicObject> rosterDys, RosterAddLogParam param, boolean checkOverlap) {
        RosterValidateResult result = new RosterValidateResult();
        List<DynamicObject> successList = new ArrayList<>(rosterDys.size());
        List<FailMsgVo> failList = new ArrayList<>(16);
        result.setSuccessList(successList);
        result.setFailList(failList);
        result.setWarnList(new ArrayList<>(0));
        // Returning here keeps min and max below from being empty, and avoids any query for an
        // empty batch.
        if (rosterDys.isEmpty()) {
            return result;
        }
        // Rows of the same file collapse into one boid, so each later query asks for a file once.
        Set<Long> boIds = rosterDys.stream().map(dy -> RosterDataService.idOf(dy, "attfilebase")).collect(Collectors.toSet());
        // The range spans the rows' own days; rows on the 3rd and the 7th give start 3rd and end
        // 7th, and the stored query below then reads the 2nd to the 8th.
        Date start = rosterDys.stream().map(dy -> RosterDataService.day(dy.getDate("rosterdate"))).min(Date::compareTo).orElse(null);
        Date end = rosterDys.stream().map(dy -> RosterDataService.day(dy.getDate("rosterdate"))).max(Date::compareTo).orElse(null);
        // stored rosters one day around the range, for the lock and the neighbour shifts
        Map<String, DynamicObject> storedMap = new HashMap<>(64);
        // The extra day on each side supplies the neighbour shifts for the overlap test; the key
        // includes the roster type, so plan and actual rows of one day stay apart.
        for (DynamicObject dy : WTCRosterService.getPersonRosterDyByAttFileBaseBoId(boIds, addDays(start, -1), addDays(end, 1), null)) {
            storedMap.put(key(RosterDataService.idOf(dy, "attfilebase"), dy.getDate("rosterdate"), dy.getString("rostertype")), dy);
        }
        Map<String, DynamicObject> newMap = new HashMap<>(rosterDys.size() * 2);
        // Two incoming rows with the same file, day and type leave only the later one in newMap,
        // though the loop below still validates both.
        rosterDys.forEach(dy -> newMap.put(key(RosterDataService.idOf(dy, "attfilebase"), dy.getDate("rosterdate"), dy.getString("rostertype")), dy));
        // Only the current version of each file is read, and its startdate to enddate is the
        // effective range a row must fall in.
        Map<Long, DynamicObject> fileMap = RosterDataService.getInstance().queryCurrentFileVersions(boIds);
        // Super users skip the right check; otherwise it stays on unless the param map holds
        // "false" for the key, and a missing key gives String.valueOf(null) = "null", which keeps
        // it on.
        boolean checkRight = !RosterDataService.isSuperUser() && (param == null || param.getParamMap() == null
                || !"false".equals(String.valueOf(param.getParamMap().get("wtc_roster_control_file_version_right"))));
        String appId = param == null || param.getParamMap() == null || param.getParamMap().get("currbizappid") == null
                ? RosterConst.ROSTER_ALONE_CONTROL_RIGHT_DEFAULTAPP : param.getParamMap().get("currbizappid");
        // Loaded only when checkRight is true, which is also the only case in which it is read.
        Map<Long, List<DynamicObject>> rightVersions = checkRight ? RosterDataService.getInstance()
                .getAttFileVersionsMap(boIds, start, end, true, appId) : null;
        Map<Long, Map<Date, Date>> frozenMap = frozenScopes(boIds);
        // Shift versions are fetched only when overlaps are checked, covering new and stored
        // shifts together.
        Map<Long, List<DynamicObject>> shiftHisMap = checkOverlap ? shiftVersions(newMap.values(), storedMap.values(), start, end)
                : new HashMap<>(0);
        for (DynamicObject dy : rosterDys) {
            long boId = RosterDataService.idOf(dy, "attfilebase");
            Date day = RosterDataService.day(dy.getDate("rosterdate"));
            String rosterType = dy.getString("rostertype");
            DynamicObject stored = storedMap.get(key(boId, day, rosterType));
            DynamicObject fileDy = fileMap.get(boId);
            RosterValidTypeEnum failType = null;
            // A missing file, or a file without a start or end date, fails the effective-range
            // check like a day outside the range.
            if (fileDy == null || date(fileDy, "startdate") == null || date(fileDy, "enddate") == null
                    || !WTCDateUtils.betweenDay(day, date(fileDy, "startdate"), date(fileDy, "enddate"))) {
                failType = RosterValidTypeEnum.FILE_EFFECT_VALID;
            } else if (checkRight && !hasRosterDateAttFileBasePerm(rightVersions.get(boId), day)) {
                failType = RosterValidTypeEnum.PERM_VALID;
            } else if (isFrozen(frozenMap.get(boId), day)) {
                failType = RosterValidTypeEnum.FROZEN_VALID;
            } else if (stored != null && stored.getBoolean("islock") && dy.getBoolean("islock")) {
                failType = RosterValidTypeEnum.LOCK_VALID;
            } else if (checkOverlap && shiftOf(dy) != 0L && (stored == null || shiftOf(stored) != shiftOf(dy))
                    && overlapsNeighbour(boId, day, rosterType, shiftOf(dy), newMap, storedMap, shiftHisMap)) {
                failType = RosterValidTypeEnum.SHIFT_OVERLAP_VALID;
            }
            if (failType == null) {
                successList.add(dy);
            } else {
                failList.add(new FailMsgVo(boId, day, rosterType, failType.getValidType(), failType.getMsg()));
            }
        }
        return result;
    }

    /**
     * Validates edited admin-org cells and turns them into wts_orgroster rows (allDataList). A cell
     * fails when the user may not roster the org, when the stored roster of the day is locked, or
     * when its shift overlaps the org's shift of the day before or after.
     */
    public RosterOrgValidateResult validateOrgRoster(List<RosterAdminOrgModel> rosterAdminOrgModels, List<Long> adminOrgIds,
                                                     Date startDate, Date endDate) {
        Map<Long, Map<Date, DynamicObject>> storedOrgMap = RosterDataService.getInstance()
                .queryOrgRosterData(adminOrgIds, addDays(startDate, -1), addDays(endDate, 1));
        // A null list means no org restriction, since the check below only runs when the list is
        // non-null.
        List<Long> permAdminOrgIds = RosterDataService.permAdminOrgIds();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wts_orgroster");
        List<DynamicObject> allDataList = new ArrayList<>(16);
        Map<String, DynamicObject> newMap = new HashMap<>(32);
        Map<String, DynamicObject> storedMap = new HashMap<>(32);
        storedOrgMap.forEach((orgId, dayMap) -> dayMap.forEach((day, dy) -> storedMap.put(key(orgId, day, ""), dy)));
        for (RosterAdminOrgModel model : rosterAdminOrgModels) {
            long adminOrgId = Long.parseLong(model.getId());
            for (RosterInfoModel cell : model.getAdminOrgRosterList()) {
                Date day = RosterDataService.day(cell.getRosterDate());
                DynamicObject stored = storedMap.get(key(adminOrgId, day, ""));
                DynamicObject dy = helper.generateEmptyDynamicObject();
                if (stored != null) {
                    // The new row starts as a copy of the stored one, minus its id, so fields such
                    // as islock carry over before adminorg, date and shift are set.
                    HRDynamicObjectUtils.copy(stored, dy, Collections.singleton("id"));
                }
                // id is forced to 0 even when a stored row exists.
                dy.set("id", 0L);
                dy.set("adminorg", adminOrgId);
                dy.set("rosterdate", day);
                // A null or empty shift boid becomes 0, which every helper here treats as no
                // shift.
                dy.set("shift", cell.getShiftBoId() == null || cell.getShiftBoId().isEmpty() ? 0L : Long.parseLong(cell.getShiftBoId()));
                allDataList.add(dy);
                // A second cell for the same org and day replaces the first in newMap, but both
                // stay in allDataList.
                newMap.put(key(adminOrgId, day, ""), dy);
            }
        }
        // The range is widened here and again inside shiftVersions, so versions from two days
        // before start to two days after end are queried.
        Map<Long, List<DynamicObject>> shiftHisMap = shiftVersions(newMap.values(), storedMap.values(), addDays(startDate, -1), addDays(endDate, 1));
        List<DynamicObject> successList = new ArrayList<>(allDataList.size());
        List<String> failMsgList = new ArrayList<>(16);
        List<TimeOverLapVO> timeOverLaps = new ArrayList<>(16);
        Set<Long> orgIds = allDataList.stream().map(dy -> RosterDataService.idOf(dy, "adminorg")).collect(Collectors.toSet());
        Map<Long, Tuple<String, String>> orgNameMap = WTCDynamicObjectUtils.queryIdNumberMap("haos_adminorghr", orgIds);
        for (DynamicObject dy : allDataList) {
            long adminOrgId = RosterDataService.idOf(dy, "adminorg");
            Date day = dy.getDate("rosterdate");
            DynamicObject stored = storedMap.get(key(adminOrgId, day, ""));
            RosterValidTypeEnum failType = null;
            if (permAdminOrgIds != null && !permAdminOrgIds.contains(adminOrgId)) {
                failType = RosterValidTypeEnum.PERM_VALID;
            } else if (stored != null && stored.getBoolean("islock")) {
                failType = RosterValidTypeEnum.LOCK_VALID;
            } else if (shiftOf(dy) != 0L && (stored == null || shiftOf(stored) != shiftOf(dy))
                    && overlapsNeighbour(adminOrgId, day, "", shiftOf(dy), newMap, storedMap, shiftHisMap)) {
                failType = RosterValidTypeEnum.SHIFT_OVERLAP_VALID;
                // The overlap is reported for the org and day with the ACTUAL roster type value.
                timeOverLaps.add(new TimeOverLapVO(String.valueOf(adminOrgId), day, RosterTypeEnum.ACTUAL.getValue()));
            }
            if (failType == null) {
                successList.add(dy);
            } else {
                Tuple<String, String> numberName = orgNameMap.get(adminOrgId);
                // An org missing from the lookup is shown by its id; otherwise item2 of the tuple
                // is used as the displayed name.
                String orgName = numberName == null ? String.valueOf(adminOrgId) : numberName.item2;
                String msg = failType == RosterValidTypeEnum.PERM_VALID
                        ? ResManager.loadKDString("无该行政组织的排班权限。", "RosterValidateService_0", "wtc-wts-formplugin") : failType.getMsg();
                // Each failure reads as "name yyyy-MM-dd：message".
                failMsgList.add(String.format("%s %s：%s", orgName, WTCDateUtils.date2Str(day, "yyyy-MM-dd"), msg));
            }
        }
        RosterOrgValidateResult result = new RosterOrgValidateResult();
        result.setAllDataList(allDataList);
        result.setSuccessList(successList);
        result.setFailMsgList(failMsgList);
        result.setTimeOverLaps(timeOverLaps);
        return result;
    }

    // ---------------------------------------------------------------- helpers

    private static String key(long ownerId, Date date, String rosterType) {
        // The date is cut to its day first, so times of day never split keys; owner 7 with roster
        // type "0" gives "7_<day millis>_0", and org rows use an empty type, so their keys end in
        // "_".
        return ownerId + "_" + RosterDataService.day(date).getTime() + "_" + rosterType;
    }

    private static Date addDays(Date date, int days) {
        // A null date passes through as null instead of failing.
        return date == null ? null : WTCDateUtils.addDays(RosterDataService.day(date), days);
    }

    private static Date date(DynamicObject dy, String field) {
        // A field the loaded object does not carry reads as null instead of raising an error.
        return dy.containsProperty(field) ? dy.getDate(field) : null;
    }

    private static long shiftOf(DynamicObject dy) {
        // A missing row, such as a day with no stored roster, counts as no shift.
        return dy == null ? 0L : RosterDataService.idOf(dy, "shift");
    }

    /** The frozen periods (start -> end) of each file, when attendance freezing is on. */
    @SuppressWarnings("unchecked")
    private static Map<Long, Map<Date, Date>> frozenScopes(Set<Long> boIds) {
        // With freezing off, the map is empty and isFrozen is false for every day.
        if (!RosterDataService.getInstance().isEnableFrozen()) {
            return new HashMap<>(0);
        }
        // The frozen periods come from a remote service with the boids as a list; a null reply is
        // treated as no frozen periods.
        Object scopes = WTCServiceHelper.invokeWtcWtpBizService("IAttStateInfoService", "queryFrozenScopeByFileBoId",
                new Object[]{new ArrayList<>(boIds)});
        return scopes == null ? new HashMap<>(0) : (Map<Long, Map<Date, Date>>) scopes;
    }

    /** Whether the day lies in one of the frozen periods (start -> end, an open end unlimited). */
    static boolean isFrozen(Map<Date, Date> scopes, Date day) {
        // A file with no entry (null) is never frozen.
        return scopes != null && scopes.entrySet().stream().anyMatch(e -> WTCDateUtils.betweenDay(day, e.getKey(), e.getValue()));
    }

    /** The versions of all shifts used by the rows, by shift boid. */
    private static Map<Long, List<DynamicObject>> shiftVersions(Collection<DynamicObject> newDys,
                                                     Collection<DynamicObject> storedDys, Date start, Date end) {
        Set<Long> shiftIds = new HashSet<>();
        newDys.forEach(dy -> shiftIds.add(shiftOf(dy)));
        storedDys.forEach(dy -> shiftIds.add(shiftOf(dy)));
        // 0 means no shift, so it is dropped; if nothing is left, the history query is skipped.
        shiftIds.remove(0L);
        return shiftIds.isEmpty() ? new HashMap<>(0)
                : WTCHisServiceHelper.queryHisVersionDyMap("wtbd_shift", shiftIds, addDays(start, -1), addDays(end, 1), null);
    }

    /**
     * The shift of a neighbour day: the new row if the day is being saved, else the stored one; an
     * empty actual roster falls back to the plan roster of that day.
     */
    private static long neighbourShift(long ownerId, Date day, String rosterType, Map<String, DynamicObject> newMap,
                                       Map<String, DynamicObject> storedMap) {
        String key = key(ownerId, day, rosterType);
        // containsKey makes a row being saved win even when it clears the shift, so a stored shift
        // on that day is then ignored.
        long shiftId = shiftOf(newMap.containsKey(key) ? newMap.get(key) : storedMap.get(key));
        if (shiftId == 0L && RosterTypeEnum.ACTUAL.getValue().equals(rosterType)) {
            // The recursion ends after one step: plan is not actual, so a plan shift of 0 returns
            // 0.
            return neighbourShift(ownerId, day, RosterTypeEnum.PLAN.getValue(), newMap, storedMap);
        }
        return shiftId;
    }

    private static boolean overlapsNeighbour(long ownerId, Date day, String rosterType, long shiftId, Map<String, DynamicObject> newMap,
                                             Map<String, DynamicObject> storedMap, Map<Long, List<DynamicObject>> shiftHisMap) {
        long[] span = span(shiftHisMap, shiftId, day);
        if (span == null) {
            // A row whose own shift has no working span cannot overlap anything.
            return false;
        }
        for (int offset : new int[]{-1, 1}) {
            Date other = addDays(day, offset);
            long[] otherSpan = span(shiftHisMap, neighbourShift(ownerId, other, rosterType, newMap, storedMap), other);
            // Half-open spans overlap only when each starts before the other ends; a shift ending
            // at base+28800 next to one starting at exactly base+28800 does not overlap, while one
            // starting at base+25200 does.
            if (otherSpan != null && span[0] < otherSpan[1] && otherSpan[0] < span[1]) {
                return true;
            }
        }
        return false;
    }

    /** The working time of a shift on a day as [start, end) in epoch seconds; null for none (an off shift without times). */
    private static long[] span(Map<Long, List<DynamicObject>> shiftHisMap, long shiftId, Date day) {
        if (shiftId == 0L) {
            return null;
        }
        DynamicObject shiftDy = WTCHisServiceHelper.getCurrVersionDy(shiftHisMap, shiftId, day);
        // An off shift marked offnonplan has no working time, and neither does a version lacking
        // the time fields.
        if (shiftDy == null || (shiftDy.getBoolean("isoff") && shiftDy.getBoolean("offnonplan"))
                || !shiftDy.containsProperty("shiftstart") || !shiftDy.containsProperty("shiftend")) {
            return null;
        }
        RefDateType startRef = RefDateType.from(shiftDy.getString("referencestartday"));
        RefDateType endRef = RefDateType.from(shiftDy.getString("referenceendday"));
        // A reference day value that RefDateType cannot map gives no span, so no overlap is
        // reported for it.
        if (startRef == null || endRef == null) {
            return null;
        }
        // base is the roster day cut to its day, in epoch seconds, and both ends are offsets from
        // it.
        long base = RosterDataService.day(day).getTime() / 1000;
        // The offset comes from the reference day type applied to the stored start value, so a
        // start can fall on a day other than the roster day.
        long start = base + startRef.getAdjustSecond(shiftDy.getInt("shiftstart"));
        long end = base + endRef.getAdjustSecond(shiftDy.getInt("shiftend"));
        if (end <= start) {
            // An end at or before the start is taken as crossing midnight: adjusted offsets of
            // 79200 and 21600 give a span from base+79200 to base+108000.
            end += 86400;
        }
        return new long[]{start, end};
    }
}
