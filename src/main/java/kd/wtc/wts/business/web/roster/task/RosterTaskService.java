/*
 * 后台排班任务的数据：按操作来源生成每页考勤档案的排班模型。RosterSubTask 每页调用一次；
 * 来源取日志参数 paramMap 的 KEY_SOURCE（RosterTask 写入），否则取操作类型的 detailCode。
 * 已有排班从当前线程打开的 RosterContext 读取。
 */
package kd.wtc.wts.business.web.roster.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wts.business.web.roster.RosterContext;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.common.enums.roster.RosterOpTypeEnum;
import kd.wtc.wts.common.enums.roster.RosterTypeEnum;
import kd.wtc.wts.common.model.RosterAdminOrgModel;
import kd.wtc.wts.common.model.RosterInfoModel;
import kd.wtc.wts.common.model.RosterPersonModel;
import kd.wtc.wts.common.model.RosterShiftModel;
import kd.wtc.wts.common.model.roster.log.RosterAddLogParam;
import kd.wtc.wts.common.model.roster.syncroster.WorkSchSyncParam;

public class RosterTaskService {

    private static final RosterTaskService INS = WTCAppContextHelper.getBean(RosterTaskService.class);

    /** 日志参数 paramMap 中后台任务来源（RosterOpTypeEnum.detailCode）的键 */
    public static final String KEY_SOURCE = "rosterTaskSource";

    public static RosterTaskService getInstance() {
        return INS;
    }

    /**
     * 本页考勤档案的排班模型：同步计划排班取工作日程表的日期和班次，行政组织排班取档案所属行政组织的排班，
     * 其他取日志参数带来的人员排班模型。
     */
    public List<RosterShiftModel> getRosterShiftModels(RosterAddLogParam param, List<Long> attFileBoIds) {
        // A source stored in paramMap takes precedence over the operation type's detailCode. When
        // both are missing, the code falls through to the person models.
        Object source = param.getParamMap().get(KEY_SOURCE);
        if (source == null && param.opType != null) {
            source = param.opType.getDetailCode();
        }
        // The check compares with equals, so only a value equal to the detailCode selects a
        // branch.
        if (RosterOpTypeEnum.SYNC_ROSTER_FROM_WORKSCH.getDetailCode().equals(source)) {
            return getWorkSchRosterModels(param, attFileBoIds);
        }
        if (RosterOpTypeEnum.BATCH_ROSTER_ADMINORG.getDetailCode().equals(source)) {
            return getAdminOrgRosterModels(param, attFileBoIds);
        }
        // The default path keeps the param's person models whose file is on this page, in the
        // param's order. A model listed twice is returned twice.
        Set<Long> idSet = new HashSet<>(attFileBoIds);
        List<RosterShiftModel> models = new ArrayList<>(attFileBoIds.size());
        for (RosterShiftModel model : RosterDataService.nvl(param.rosterShiftModels)) {
            if (idSet.contains(model.getRosterPerson().getAttFileBaseBoId())) {
                models.add(model);
            }
        }
        return models;
    }

    /**
     * 行政组织排班：档案每天所属（affiliateadminorg）的行政组织在该日的排班，写入计划（启用计划排班时）和实际排班。
     * 行政组织删除的班次，只清除仍为该班次的人员排班。
     */
    private List<RosterShiftModel> getAdminOrgRosterModels(RosterAddLogParam param, List<Long> attFileBoIds) {
        // The history versions of each file over the range give the admin org the file belongs to,
        // which can differ by day.
        Map<Long, List<DynamicObject>> versionMap = WTCHisServiceHelper.queryHisVersionDyMap("wtp_attfilebase", attFileBoIds,
                param.startDate, param.endDate, "boid,affiliateadminorg");
        // admin org -> day -> org shift boid ("0": deleted), and the deleted cells' old shift
        Map<Long, Map<Date, String>> orgShiftMap = new HashMap<>(16);
        Map<Long, Map<Date, String>> orgDelShiftMap = new HashMap<>(16);
        // The saved org rosters of the edited orgs are read back so that edited cells can be
        // compared with what was actually stored.
        Map<Long, Map<Date, DynamicObject>> savedOrgMap = RosterDataService.getInstance().queryOrgRosterData(
                RosterDataService.nvl(param.rosterAdminOrgModels).stream().map(m -> Long.parseLong(m.getId())).collect(Collectors.toSet()),
                param.startDate, param.endDate);
        for (RosterAdminOrgModel orgModel : RosterDataService.nvl(param.rosterAdminOrgModels)) {
            long orgId = Long.parseLong(orgModel.getId());
            for (RosterInfoModel cell : orgModel.getAdminOrgRosterList()) {
                Date day = RosterDataService.day(cell.getRosterDate());
                // a cell that failed validation was not saved: its org roster holds another shift
                DynamicObject saved = savedOrgMap.getOrDefault(orgId, Collections.emptyMap()).get(day);
                // Both sides are compared as strings: the saved shift id, or "0" when no row is
                // saved, against "0" for an empty cell or else the cell's shift boid. Saved 200
                // with a cell of "200" is used. Saved 300 with a cell of "200" is skipped. An
                // empty cell with no saved row gives "0" on both sides and is used.
                if (!String.valueOf(saved == null ? 0L : WTCDynamicObjectUtils.getBaseDataId(saved, "shift"))
                        .equals(cell.isEmptyShift() ? "0" : cell.getShiftBoId())) {
                    continue;
                }
                orgShiftMap.computeIfAbsent(orgId, k -> new HashMap<>(32)).put(day, cell.isEmptyShift() ? "0" : cell.getShiftBoId());
                // Deleted shifts are keyed by the day as a yyyy-MM-dd string.
                String delShift = orgModel.getDelAdminOrgRosterMap().get(WTCDateUtils.date2Str(day, "yyyy-MM-dd"));
                if (delShift != null) {
                    orgDelShiftMap.computeIfAbsent(orgId, k -> new HashMap<>(32)).put(day, delShift);
                }
            }
        }
        if (RosterDataService.nvl(param.rosterAdminOrgModels).isEmpty()) {
            // Without the edited cells, the stored org rosters of the files' orgs are used.
            Set<Long> orgIds = new HashSet<>();
            versionMap.values().forEach(vs -> vs.forEach(v -> orgIds.add(WTCDynamicObjectUtils.getBaseDataId(v, "affiliateadminorg"))));
            // On this path orgDelShiftMap stays empty, so org days without a shift ("0") never
            // clear a person's roster.
            RosterDataService.getInstance().queryOrgRosterData(orgIds, param.startDate, param.endDate).forEach((orgId, dayMap) ->
                    dayMap.forEach((day, dy) -> orgShiftMap.computeIfAbsent(orgId, k -> new HashMap<>(32))
                            .put(day, String.valueOf(WTCDynamicObjectUtils.getBaseDataId(dy, "shift")))));
        }
        // Plan cells are added only when plan rostering is enabled. Actual cells are always
        // considered.
        boolean withPlan = RosterDataService.getInstance().isEnablePlanRoster();
        RosterContext context = RosterContext.get();
        List<RosterShiftModel> models = new ArrayList<>(attFileBoIds.size());
        for (Long boId : attFileBoIds) {
            RosterShiftModel model = null;
            for (Date day : RosterDataService.days(param.startDate, param.endDate)) {
                DynamicObject version = WTCHisServiceHelper.getCurrVersionDy(versionMap, boId, day);
                // A day without a current version gives org 0, which normally matches no org
                // roster, so the day is skipped.
                long orgId = version == null ? 0L : WTCDynamicObjectUtils.getBaseDataId(version, "affiliateadminorg");
                String shiftBoId = orgShiftMap.getOrDefault(orgId, Collections.emptyMap()).get(day);
                if (shiftBoId == null) {
                    continue;
                }
                if (model == null) {
                    // The model is created lazily from the version of the first day that has an
                    // org shift.
                    model = new RosterShiftModel(new RosterPersonModel(version));
                }
                String delShift = orgDelShiftMap.getOrDefault(orgId, Collections.emptyMap()).get(day);
                // Without a RosterContext both stored cells are null, so cleared org cells clear
                // nothing. Index 0 is the plan roster and index 1 is the actual roster.
                DynamicObject[] stored = context == null ? new DynamicObject[2] : context.getRosterDys(boId, day);
                if (withPlan && keep(shiftBoId, delShift, stored[0])) {
                    model.getPlanRosterList().add(cell(RosterTypeEnum.PLAN.getValue(), day, shiftBoId));
                }
                if (keep(shiftBoId, delShift, stored[1])) {
                    model.getRealRosterList().add(cell(RosterTypeEnum.ACTUAL.getValue(), day, shiftBoId));
                }
            }
            // A file gets a model only when at least one plan or actual cell was added.
            if (model != null && !(model.getPlanRosterList().isEmpty() && model.getRealRosterList().isEmpty())) {
                models.add(model);
            }
        }
        return models;
    }

    /** A cleared org cell clears only a person roster that still holds the org's old shift. */
    private static boolean keep(String shiftBoId, String delShift, DynamicObject stored) {
        // A real shift is always written. A cleared org cell ("0") is written only when the
        // person's stored shift equals the org's deleted shift. If the org cleared 200 and the
        // person holds 200, the person's cell is cleared; if the person holds 300, it is left
        // alone.
        if (!"0".equals(shiftBoId)) {
            return true;
        }
        return stored != null && delShift != null && String.valueOf(WTCDynamicObjectUtils.getBaseDataId(stored, "shift")).equals(delShift);
    }

    /**
     * 同步计划排班：档案每天所用的工作日程表（所选之一）在该日的班次、日期类型和节假日生成计划排班；
     * 不覆盖时跳过已有计划排班的日期。
     */
    private List<RosterShiftModel> getWorkSchRosterModels(RosterAddLogParam param, List<Long> attFileBoIds) {
        // The range comes from the sync param, not from the log's dates.
        WorkSchSyncParam syncParam = param.syncParam;
        Date startDate = syncParam.getStartDate();
        Date endDate = syncParam.getEndDate();
        boolean cover = syncParam.isCover();
        Map<Long, List<DynamicObject>> versionMap = WTCHisServiceHelper.queryHisVersionDyMap("wtp_attfilebase", attFileBoIds,
                startDate, endDate, "boid,workschedule");
        // Only the selected schedules are used. On a day when a file's schedule is not among them,
        // that file is skipped.
        Set<Long> wsIds = new HashSet<>(syncParam.getSelectWorkSchIds());
        // work schedule -> day -> its day row
        Map<Long, Map<Date, DynamicObject>> wsDayMap = new HashMap<>(16);
        for (DynamicObject ws : new HRBaseServiceHelper("wtbd_relaworkschedule").query("id,entryentity",
                new QFilter[]{new QFilter("id", "in", new ArrayList<>(wsIds))})) {
            Map<Date, DynamicObject> dayMap = wsDayMap.computeIfAbsent(ws.getLong("id"), k -> new LinkedHashMap<>(64));
            for (DynamicObject dayDy : ws.getDynamicObjectCollection("entryentity")) {
                if (dayDy.getDate("workdate") != null) {
                    // Work dates are normalized with day() so that they match the days produced by
                    // days(). A later row for the same day replaces an earlier one.
                    dayMap.put(RosterDataService.day(dayDy.getDate("workdate")), dayDy);
                }
            }
        }
        RosterContext context = RosterContext.get();
        List<RosterShiftModel> models = new ArrayList<>(attFileBoIds.size());
        for (Long boId : attFileBoIds) {
            RosterShiftModel model = null;
            for (Date day : RosterDataService.days(startDate, endDate)) {
                DynamicObject version = WTCHisServiceHelper.getCurrVersionDy(versionMap, boId, day);
                long wsId = version == null ? 0L : WTCDynamicObjectUtils.getBaseDataId(version, "workschedule");
                DynamicObject dayDy = wsIds.contains(wsId) ? wsDayMap.getOrDefault(wsId, Collections.emptyMap()).get(day) : null;
                if (dayDy == null) {
                    continue;
                }
                DynamicObject storedPlan = context == null ? null : context.getRosterDys(boId, day)[0];
                // Without cover, only days whose stored plan holds a nonzero shift are skipped. A
                // plan row with shift 0 is still overwritten. Without a context, every day is
                // written.
                if (!cover && storedPlan != null && WTCDynamicObjectUtils.getBaseDataId(storedPlan, "shift") != 0L) {
                    continue;
                }
                if (model == null) {
                    model = new RosterShiftModel(new RosterPersonModel(version));
                }
                // The shift comes from the schedule's day row. A row without a shift gives "0".
                RosterInfoModel cell = cell(RosterTypeEnum.PLAN.getValue(), day, String.valueOf(WTCDynamicObjectUtils.getBaseDataId(dayDy, "shift")));
                long dateTypeId = WTCDynamicObjectUtils.getBaseDataId(dayDy, "datetype");
                long datePropId = WTCDynamicObjectUtils.getBaseDataId(dayDy, "dateproperty");
                // Date type and date property are set only when they are nonzero, so an id of 0
                // leaves the cell's defaults in place.
                if (dateTypeId != 0L) {
                    cell.setDateTypeId(dateTypeId);
                    cell.setOriginDateType(dateTypeId);
                }
                if (datePropId != 0L) {
                    cell.setDateAttribute(DateAttribute.of(datePropId));
                    cell.setOriginDateProp(datePropId);
                }
                cell.setHoliday(dayDy.getString("holiday"));
                model.getPlanRosterList().add(cell);
            }
            if (model != null) {
                models.add(model);
            }
        }
        return models;
    }

    /**
     * Builds a cell for one day: the roster type, the date both as a Date and as a yyyy-MM-dd
     * string, and the shift boid, flagged as added or modified.
     */
    private static RosterInfoModel cell(String rosterType, Date day, String shiftBoId) {
        RosterInfoModel cell = new RosterInfoModel(rosterType);
        cell.setRosterDate(day);
        cell.setRosterDateStr(WTCDateUtils.date2Str(day, "yyyy-MM-dd"));
        cell.setShiftBoId(shiftBoId);
        cell.setAddOrMod(true);
        return cell;
    }
}
