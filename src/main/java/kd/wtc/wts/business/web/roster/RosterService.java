/*
 * Roster board helpers: the user's roster rights, the date columns, filling every day of a person
 * or admin org with a cell, and turning stored person rosters into cells with shift versions,
 * times, frozen and holiday data and per-day totals. RosterPlugin and RosterSearchService call it
 * to build the board; RosterListPlugin and PersonRosterImportPlugin read the export and import
 * limits. Day keys are "yyyy-MM-dd"; "_0" and "_1" suffixes mark plan and actual.
 */
package kd.wtc.wts.business.web.roster;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wts.common.enums.roster.RosterButtonPermEnum;
import kd.wtc.wts.common.model.RosterInfoModel;
import kd.wtc.wts.common.model.RosterShiftModel;
import kd.wtc.wts.common.model.RosterSummaryDTO;
import kd.wtc.wts.common.model.ShiftModel;
import kd.wtc.wts.common.model.roster.RosterPermVo;
import kd.wtc.wts.common.model.roster.ShiftHisModel;

public class RosterService {

    private static final RosterService INSTANCE = WTCAppContextHelper.getBean(RosterService.class);

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    /** Right that lets the board limit shifts by the shift groups authorized to admin orgs. */
    private static final String SHIFT_GROUP_AUTH = "shiftGroupAuth";

    public static RosterService getInstance() {
        return INSTANCE;
    }

    /** Whether the current user holds a right (a super user holds every right). */
    private boolean hasPermItem(String permItem) {
        return PermissionServiceHelper.hasPermItem(RequestContext.get().getCurrUserId(), permItem);
    }

    /** Puts the board's button rights into resultMap under "specPerm" (button name -> granted). */
    public void getSpecPerm(FormShowParameter formShowParameter, Map<String, Object> resultMap) {
        Map<String, Boolean> permMap = new HashMap<>(16);
        for (RosterButtonPermEnum permEnum : RosterButtonPermEnum.values()) {
            permMap.put(permEnum.getButtonName(), hasPermItem(permEnum.getPermItem()));
        }
        resultMap.put("specPerm", permMap);
    }

    /** Whether the user may run a cell operation type; the message names the missing right. */
    public RosterPermVo hasSpecPerm(FormShowParameter formShowParameter, String opType) {
        RosterButtonPermEnum permEnum = RosterButtonPermEnum.of(opType);
        if (permEnum == null || hasPermItem(permEnum.getPermItem())) {
            return new RosterPermVo(true, "");
        }
        return new RosterPermVo(false, String.format(ResManager.loadKDString("无“%s”的操作权限，请联系管理员。",
                "RosterService_0", "wtc-wts-formplugin"), permEnum.getButtonName()));
    }

    /** Checks every op type of a comma-separated list; the first refusal's message, or "". */
    public String hasOpPerms(FormShowParameter formShowParameter, String opTypeStr) {
        if (opTypeStr == null || opTypeStr.isEmpty()) {
            return "";
        }
        for (String opType : new LinkedHashSet<>(Arrays.asList(opTypeStr.split(",")))) {
            RosterPermVo permVo = hasSpecPerm(formShowParameter, opType.trim());
            if (!permVo.isHasPerm()) {
                return permVo.getMsg();
            }
        }
        return "";
    }

    /** Whether the user rosters with shift-group limits (right "shiftGroupAuth"). */
    public boolean getShiftGrpAuth() {
        return hasPermItem(SHIFT_GROUP_AUTH);
    }

    /** Largest number of days the roster table export takes (parameter kd.wtc.wts.roster.exportMaxDate). */
    public int getExportMaxDate() {
        return WTCAppContextHelper.getWTCParamWithProjectCompat().getInteger("kd.wtc.wts.roster.exportMaxDate", 62);
    }

    /** Largest number of roster dates per file in one import batch (kd.wtc.wts.roster.importMaxDate). */
    public int getImportMaxDate() {
        return WTCAppContextHelper.getWTCParamWithProjectCompat().getInteger("kd.wtc.wts.roster.importMaxDate", 62);
    }

    /** One "yyyy-MM-dd" per day of the range. */
    public List<String> getDateStrList(Date startDate, Date endDate) {
        return RosterDataService.days(startDate, endDate).stream().map(d -> WTCDateUtils.date2Str(d, DATE_PATTERN)).collect(Collectors.toList());
    }

    /** One "yyyy-MM-dd,weekday" per day of the range, weekday 1 (Monday) to 7 (Sunday). */
    public List<String> getDateAndWeekStrList(Date startDate, Date endDate) {
        Calendar calendar = Calendar.getInstance();
        return RosterDataService.days(startDate, endDate).stream().map(d -> {
            calendar.setTime(d);
            int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            return WTCDateUtils.date2Str(d, DATE_PATTERN) + "," + (week == 0 ? 7 : week);
        }).collect(Collectors.toList());
    }

    /** Two keys per day, "yyyy-MM-dd_0" (plan) and "yyyy-MM-dd_1" (actual). */
    public List<String> getDateStrRosterTypeList(Date startDate, Date endDate) {
        List<String> list = new ArrayList<>(64);
        for (String dateStr : getDateStrList(startDate, endDate)) {
            list.add(dateStr + "_0");
            list.add(dateStr + "_1");
        }
        return list;
    }

    private static String dutyKey(DutyShift dutyShift) {
        return WTCDateUtils.date2Str(dutyShift.getRosterDate(), DATE_PATTERN) + "_" + dutyShift.getRosterType();
    }

    /** Adds an empty plan or actual duty shift for every key of dateStrList that has no roster. */
    public void completionPersonRoster(List<String> dateStrList, Long attFileBaseBoId, List<DutyShift> dutyShifts) {
        Set<String> existKeys = dutyShifts.stream().map(RosterService::dutyKey).collect(Collectors.toSet());
        for (String key : dateStrList) {
            if (existKeys.contains(key)) {
                continue;
            }
            int index = key.lastIndexOf('_');
            DutyShift dutyShift = new DutyShift();
            dutyShift.setAttFileBoId(attFileBaseBoId);
            dutyShift.setRosterDate(WTCDateUtils.str2Date(key.substring(0, index), DATE_PATTERN));
            dutyShift.setRosterType(key.substring(index + 1));
            dutyShifts.add(dutyShift);
        }
    }

    /** Adds an empty cell for every day of dateStrList that the admin org has no roster on. */
    public void completionAdminOrgRoster(List<String> dateStrList, List<RosterInfoModel> rosterInfoModels) {
        Set<String> existDates = rosterInfoModels.stream()
                .map(rim -> WTCDateUtils.date2Str(rim.getRosterDate(), DATE_PATTERN)).collect(Collectors.toSet());
        for (String dateStr : dateStrList) {
            if (!existDates.contains(dateStr)) {
                RosterInfoModel rim = new RosterInfoModel("1");
                rim.setRosterDate(WTCDateUtils.str2Date(dateStr, DATE_PATTERN));
                rim.setRosterDateStr(dateStr);
                rim.setHasRoster(Boolean.FALSE);
                rim.setShiftBoId("0");
                rosterInfoModels.add(rim);
            }
        }
        Collections.sort(rosterInfoModels);
    }

    /**
     * Turns a person's duty shifts into plan and actual cells of rosterShiftModel: the shift
     * version valid that day, its time, the frozen flag (the day lies in one of the file's frozen
     * ranges, start -> end), the date type, the holiday ids and names; and adds each cell with a
     * shift to the day's summary (plan/actual time and person count). The caller sets the
     * per-day right and effective flags from the file versions (attFileDyList).
     */
    public void setRosterShiftMode(HashMap<String, RosterSummaryDTO> rosterSummaryMap, Map<Long, ShiftHisModel> shiftBoHisMap,
                                   List<DutyShift> dutyShifts, RosterShiftModel rosterShiftModel,
                                   Map<Long, Map<Date, Date>> frozenScopeMap, List<DynamicObject> attFileDyList,
                                   Map<Long, String> holidayMap, boolean rosterTimeStatisticsMode) {
        for (DutyShift dutyShift : dutyShifts) {
            Date rosterDate = RosterDataService.day(dutyShift.getRosterDate());
            String dateStr = WTCDateUtils.date2Str(rosterDate, DATE_PATTERN);
            boolean isPlan = "0".equals(dutyShift.getRosterType());
            RosterInfoModel rim = new RosterInfoModel(dutyShift.getRosterType());
            rim.setRosterDate(rosterDate);
            rim.setRosterDateStr(dateStr);
            rim.setHasRoster(dutyShift.getId() != 0L);
            if (dutyShift.getId() != 0L) {
                rim.setId(String.valueOf(dutyShift.getId()));
                rim.setBoId(String.valueOf(dutyShift.getId()));
            }
            rim.setLock(dutyShift.isLock());
            rim.setPlanComplete(dutyShift.isPlanComplete());
            if (dutyShift.getDateTypeId() != 0L) {
                rim.setDateTypeId(dutyShift.getDateTypeId());
                rim.setDateAttribute(DateAttribute.of(dutyShift.getDatePropertyId()));
            }
            rim.setShiftBoId(String.valueOf(dutyShift.getShiftId()));
            String holiday = dutyShift.getHoliday();
            rim.setHoliday(holiday == null ? "" : holiday);
            if (holiday != null && !holiday.isEmpty()) {
                rim.setHolidayName(Arrays.stream(holiday.split(","))
                        .map(id -> holidayMap.get(Long.parseLong(id.trim()))).filter(Objects::nonNull)
                        .collect(Collectors.joining(",")));
            }
            rim.setFrozen(RosterValidateService.isFrozen(frozenScopeMap.get(dutyShift.getAttFileBoId()), rosterDate));
            BigDecimal shiftTime = BigDecimal.ZERO;
            ShiftHisModel shiftHisModel = dutyShift.getShiftId() == 0L ? null : shiftBoHisMap.get(dutyShift.getShiftId());
            ShiftModel shiftModel = shiftHisModel == null ? null : shiftHisModel.getVersionModelByDate(rosterDate);
            if (shiftModel != null) {
                rim.setShiftId(shiftModel.getId());
                shiftTime = shiftModel.getShiftTime(rosterTimeStatisticsMode);
                rim.setShiftTime(shiftTime);
            }
            (isPlan ? rosterShiftModel.getPlanRosterList() : rosterShiftModel.getRealRosterList()).add(rim);

            RosterSummaryDTO summaryDTO = rosterSummaryMap.computeIfAbsent(dateStr, k -> {
                RosterSummaryDTO dto = new RosterSummaryDTO();
                dto.setRosterDate(rosterDate);
                return dto;
            });
            if (shiftModel != null) {
                if (isPlan) {
                    summaryDTO.setPlanRosterTime(summaryDTO.getPlanRosterTime().add(shiftTime));
                    summaryDTO.setPlanRosterPersonNum(summaryDTO.getPlanRosterPersonNum() + 1);
                } else {
                    summaryDTO.setRealRosterTime(summaryDTO.getRealRosterTime().add(shiftTime));
                    summaryDTO.setRealRosterPersonNum(summaryDTO.getRealRosterPersonNum() + 1);
                }
            }
        }
    }
}
