/*
 * Builds the data for the roster query screen, in one of two modes. In the person mode, one page
 * of attendance-file records is expanded into per-day plan and actual roster cells. Each cell gets
 * permission, effectiveness, freeze and disable flags, and the per-day summaries are totalled. In
 * the admin-org mode, a permitted and filtered list of admin orgs is loaded and the rows for at
 * most 100 of them are read. Those rows become per-day cells, and each day gets its summed shift
 * time. Both modes write their output into the caller's resultMap and finish with shift-group
 * authority data from handleGrpAuthInfo.
 */
package kd.wtc.wts.formplugin.web.roster.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.web.WTCRosterService;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.business.web.roster.RosterService;
import kd.wtc.wts.business.web.roster.RosterValidateService;
import kd.wtc.wts.business.web.roster.ShiftGroupService;
import kd.wtc.wts.business.web.swshift.SwShiftBillService;
import kd.wtc.wts.common.constants.RosterConstants;
import kd.wtc.wts.common.constants.roster.RosterConst;
import kd.wtc.wts.common.enums.roster.RosterTypeEnum;
import kd.wtc.wts.common.model.RosterAdminOrgModel;
import kd.wtc.wts.common.model.RosterInfoModel;
import kd.wtc.wts.common.model.RosterPersonModel;
import kd.wtc.wts.common.model.RosterShiftModel;
import kd.wtc.wts.common.model.RosterSumModel;
import kd.wtc.wts.common.model.RosterSummaryDTO;
import kd.wtc.wts.common.model.ShiftModel;
import kd.wtc.wts.common.model.roster.ShiftHisModel;
import kd.wtc.wts.common.model.roster.viewmodel.PaginationData;
import kd.wtc.wts.common.util.RosterSysParamQueryUtil;

/**
 * 排班查询
 */
@SuppressWarnings("unchecked")
public class RosterSearchService {

    /**
     * Singleton fetched from the application context when the class loads; callers go through
     * getInstance instead of constructing the service.
     */
    private static final RosterSearchService INSTANCE = WTCAppContextHelper.getBean(RosterSearchService.class);

    public static RosterSearchService getInstance() {
        return INSTANCE;
    }

    /**
     * Shared query helper for the haos_adminorgdetail entity; queryAdminOrgInfo uses it for both
     * of its query branches.
     */
    private static final HRBaseServiceHelper ADMINORGHELPER = new HRBaseServiceHelper("haos_adminorgdetail");

    /**
     * Only id, boid and name are selected; queryAdminOrgInfo keys its result by boid and keeps the
     * name.
     */
    private static final String QUERY_ADMIN_ORG_DETAIL = "id,boid,name";


    /**
     * 所属人员查询排班数据
     *
     * @param page           查询的结果集
     * @param startDate      开始日期
     * @param endDate        结束日期
     * @param resultMap      结果集
     * @return 返回排班结果集
     */
    @Deprecated
    public Map<String, Object> searchPersonRoster(Page<DynamicObject> page, Date startDate, Date endDate, Map<String, Object> resultMap) {
        // Passes a null view, so the default roster app id is used for file versions and no
        // checkRightAppId is sent when shift-group authority is checked.
        return searchPersonRoster(null, page, startDate, endDate, resultMap);
    }

    /**
     * 所属人员查询排班数据
     *
     * @param view           视图，主要用于获取权限应用ID
     * @param page           查询的结果集
     * @param startDate      开始日期
     * @param endDate        结束日期
     * @param resultMap      结果集
     * @return 返回排班结果集
     */
    public Map<String, Object> searchPersonRoster(IFormView view, Page<DynamicObject> page, Date startDate, Date endDate, Map<String, Object> resultMap) {
        // Maps each file boid to its page record. If a boid repeats, the later record wins here,
        // while rosterShiftMap below keeps the first one for the person model.
        Map<Long, DynamicObject> attFileBoDyMap = page.getListRecords().stream()
            .collect(Collectors.toMap(dy -> dy.getLong("boid"), Function.identity(), (o1, o2) -> o2));
        // A separate copy of the boid set is passed to the data lookups, so nothing they do can
        // change attFileBoDyMap's key view.
        Set<Long> attFileBaseBoIdSet = new HashSet<>(attFileBoDyMap.keySet());
        // 查询所有人员信息
        Map<Long, List<DynamicObject>> attFileVersionsMap = RosterDataService.getInstance()
            .getAttFileVersionsMap(attFileBaseBoIdSet, startDate, endDate,
                true, view == null ? RosterConst.ROSTER_ALONE_CONTROL_RIGHT_DEFAULTAPP : view.getFormShowParameter().getCheckRightAppId());

        // 2、获取所有的个人排班数据
        DynamicObject[] personRosterDyArr = WTCRosterService.getPersonRosterDyByAttFileBaseBoId(attFileBaseBoIdSet, startDate, endDate, null);
        // Reuses the person roster rows fetched just above, so the duty shifts are built from
        // exactly the same rows rather than a second read.
        Map<Long, List<DutyShift>> dutyShiftMap = WTCRosterService.getShiftDutyMapByAttFileBaseBoId(attFileBaseBoIdSet, startDate, endDate, personRosterDyArr);

        // 3、查询所有人员在当前排班时间段内的班次信息
        Set<Long> shiftBoIdSet = dutyShiftMap.values().stream()
            .flatMap(dutyShifts -> dutyShifts.stream().map(DutyShift::getShiftId)).collect(Collectors.toSet());
        // Shift boids are gathered from every person's duty shifts, so one call loads the history
        // versions for all shifts in the range.
        Map<Long, ShiftHisModel> shiftBoHisMap = RosterDataService.getInstance()
            .getRosterShiftBOHisVersionMap(shiftBoIdSet, startDate, endDate);

        List<Long> attFileBaseBoIdList = new ArrayList<>(attFileBaseBoIdSet);

        // 4、查询是否启用了考勤冻结。冻结的数据,不能操作
        Map<Long, Map<Date, Date>> frozenScopeMap = new HashMap<>(32);
        // When freezing is off, frozenScopeMap stays an empty map, so setRosterShiftMode never
        // receives null. When it is on, the remote result is cast without a check.
        if (RosterDataService.getInstance().isEnableFrozen()) {
            frozenScopeMap = (Map<Long, Map<Date, Date>>) WTCServiceHelper.invokeWtcWtpBizService("IAttStateInfoService", "queryFrozenScopeByFileBoId",
                new Object[]{new ArrayList<>(attFileBaseBoIdList)});
        }

        // 组装排班Map
        Map<Long, RosterShiftModel> rosterShiftMap = page.getListRecords().stream()
            .collect(Collectors.toMap(dy -> dy.getLong("boid"), dy -> new RosterShiftModel(new RosterPersonModel(dy)), (n1, n2) -> n1, LinkedHashMap::new));

        // Enriches the person models in place before they are serialised at the end of the method.
        RosterViewService.getInstance()
                .addPersonImgInfo(
                        rosterShiftMap.values()
                                .stream()
                                .map(RosterShiftModel::getRosterPerson)
                                .collect(Collectors.toList())
                );

        // 5、遍历日期区间，组装日期集合（这里的日期集合是str，便于数据初始化）
        List<String> dateStrList = RosterService.getInstance().getDateStrRosterTypeList(startDate, endDate);
        // 5.1、获取区间内的假期信息
        Map<Long, String> holidayMap = queryHolidayName(dutyShiftMap);

        // 拓展验证
        Map<Long, Map<String, Map<String, String>>> validateExtMap = RosterValidateService.getInstance().validateRosterForExt(attFileBaseBoIdSet, startDate, endDate);

        // 6.1 排班汇总数据 数据初始化
        HashMap<String, RosterSummaryDTO> rosterSummaryMap = Maps.newHashMapWithExpectedSize(16);

        // A super user skips the per-date file permission check below, so every cell is marked as
        // having power.
        boolean superUser = PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId());
        // Both system parameters are read once here, not once per person inside the loop.
        boolean rosterTimeStatisticsMode = RosterSysParamQueryUtil.getRosterTimeStatisticsMode();
        boolean allowRosterInSws = RosterSysParamQueryUtil.allowRosterInSws();
        Map<Long, Set<String>> swsDataMap = null;
        // Dates that are in pending shift-swap bills are loaded only when rostering on such dates
        // is not allowed; otherwise swsDataMap stays null and no cell gets disable code 2.
        if (!allowRosterInSws) {
            swsDataMap = SwShiftBillService.getInstance().getSwsDataInAuditing(attFileBaseBoIdList, startDate, endDate);
        }

        // 6、模型构建
        // 遍历排班HashMap 将每一个排班Model中补齐没有排班的日期，并计算排班时长。
        for (Map.Entry<Long, RosterShiftModel> entries : rosterShiftMap.entrySet()) {
            Long attFileBaseBoId = entries.getKey();
            RosterShiftModel rosterShiftModel = entries.getValue();
            List<DynamicObject> attFileDyList = attFileVersionsMap.get(attFileBaseBoId);
            // 跳过档案BOID为空的情况
            if (!(null != attFileBaseBoId && attFileBaseBoId != 0)) {
                continue;
            }
            // This is always found, because rosterShiftMap and attFileBoDyMap take their keys from
            // the same page records.
            DynamicObject attFileBoDy = attFileBoDyMap.get(attFileBaseBoId);

            // 6.1 单人排班数据补齐 ---- 日期范围内每天都有数据
            List<DutyShift> dutyShifts = dutyShiftMap.get(attFileBaseBoId);
            // A person with no duty shifts starts from an empty list, so the completion step can
            // still add one entry per date.
            if (null == dutyShifts) {
                dutyShifts = Lists.newArrayListWithExpectedSize(32);
            }

            Map<String, Map<String, String>> extValidateFileMap = validateExtMap.get(attFileBaseBoId);
            // 6.1.2 组装被排人单人的排班数据，补齐日期范围内每天都有数据
            RosterService.getInstance().completionPersonRoster(dateStrList, attFileBaseBoId, dutyShifts);

            // 6.1.3 组装班次与排班周期的情况
            RosterService.getInstance().setRosterShiftMode(rosterSummaryMap, shiftBoHisMap, dutyShifts, rosterShiftModel, frozenScopeMap, attFileDyList, holidayMap, rosterTimeStatisticsMode);

            // The file's start and end dates bound its valid days: a cell is ineffective before
            // the start and stopped after the end.
            Date fileStartDate = attFileBoDy.getDate("startdate");
            Date fileEndDate = attFileBoDy.getDate("enddate");
            Set<String> swsDates;
            // swsDates stays null, which means no swap-based disabling, when swaps are allowed or
            // the person has no pending swap dates.
            if (!allowRosterInSws && swsDataMap != null) {
                swsDates = swsDataMap.get(attFileBaseBoId);
            } else {
                swsDates = null;
            }
            // 判断人员每一天的排班是否有权限
            Stream.concat(rosterShiftModel.getPlanRosterList().stream(), rosterShiftModel.getRealRosterList().stream()).forEach(rim -> {
                // For non-super users, permission is decided per roster date against the person's
                // file versions loaded with the app id.
                boolean hasPower = superUser || RosterValidateService.getInstance().hasRosterDateAttFileBasePerm(attFileDyList, rim.getRosterDate());
                rim.setNoPower(!hasPower);
                // A null start date marks every day ineffective, and a null end date marks every
                // day stopped. A day one day before the start is ineffective, and the start day
                // itself is not.
                rim.setIneffectiveDate(fileStartDate == null || rim.getRosterDate().before(fileStartDate));
                rim.setStopAtt(fileEndDate == null || rim.getRosterDate().after(fileEndDate));

                // Collects the disable codes for this cell: 1 for a non-empty extension validation
                // failure, 2 for a date in a pending swap bill.
                List<String> disableSets = new ArrayList<>(2);
                if (extValidateFileMap != null) {
                    Map<String, String> failMsgMap = extValidateFileMap.get(rim.getRosterDateStr());
                    if (failMsgMap != null) {

                        // A plan cell reads the "plan" failure message; an actual cell reads the
                        // "actual" one.
                        String key = RosterTypeEnum.PLAN.getValue().equals(rim.getRosterType()) ? "plan" : "actual";

                        if (WTCStringUtils.isNotEmpty(failMsgMap.get(key))) {
                            disableSets.add("1");
                        }
                    }
                }

                if (swsDates != null && swsDates.contains(rim.getRosterDateStr())) {
                    disableSets.add("2");
                }


                // The codes are joined with commas: both reasons give "1,2", one reason gives "1"
                // or "2", and none gives an empty string.
                rim.setDisable(String.join(",", disableSets));
            });
        }

        List<RosterShiftModel> rosterShiftList = new ArrayList<>(rosterShiftMap.values());
        // 排班数据排序
        for (RosterShiftModel rosterShiftModel : rosterShiftList) {
            // Sorting happens after completion and flagging, so the filled-in dates are ordered
            // together with the real ones by RosterInfoModel's natural order.
            Collections.sort(rosterShiftModel.getPlanRosterList());
            Collections.sort(rosterShiftModel.getRealRosterList());
        }

        ArrayList<RosterSummaryDTO> rosterSummaryList = new ArrayList<>(rosterSummaryMap.values());
        //排序
        Collections.sort(rosterSummaryList);

        // 汇总计算
        Long planRosterPersonNum = rosterSummaryList.stream().map(RosterSummaryDTO::getPlanRosterPersonNum).reduce(0L, Long::sum);
        Long realRosterPersonNum = rosterSummaryList.stream().map(RosterSummaryDTO::getRealRosterPersonNum).reduce(0L, Long::sum);
        BigDecimal planRosterTime = rosterSummaryList.stream().map(RosterSummaryDTO::getPlanRosterTime).reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal realRosterTime = rosterSummaryList.stream().map(RosterSummaryDTO::getRealRosterTime).reduce(BigDecimal.ZERO, BigDecimal::add);

        // 没有汇总数据时，填充空的汇总数据
        if (rosterSummaryList.isEmpty()) {
            RosterSummaryDTO rosterSummaryDTO = new RosterSummaryDTO();
            // Adds dateStrList.size()/2 references to one shared empty DTO; for example, 14 date
            // strings give 7 identical placeholder entries.
            for (int i = 0; i < dateStrList.size() / 2; i++) {
                rosterSummaryList.add(rosterSummaryDTO);
            }
        }
        RosterSumModel rosterSumModel = new RosterSumModel(rosterSummaryList, planRosterTime, realRosterTime, planRosterPersonNum, realRosterPersonNum);

        // 前端返回参数处理
        // 排班数据给前端是数组，
        resultMap.put("rosterShiftModelList", rosterShiftList.stream().map(RosterShiftModel::toArray).collect(Collectors.toList()));
        resultMap.put("rosterSum", rosterSumModel);

        // Pagination is copied from the page, so the front end sees the page number, size and
        // total of the file query.
        PaginationData paginationData = new PaginationData(page.getCurrentPage(), page.getPageSize(), page.getTotalRecord(), PaginationData.DEFAULT_PART_PAGE_LIST);
        resultMap.put("paginationData", paginationData);
        resultMap.put("existRoster", Boolean.TRUE);

        // Shift-group authority is computed only when the caller has not already put a groupId in
        // resultMap.
        if (!resultMap.containsKey("groupId")) {
            // 存放排班权限相关信息，目前为班组排班权限
            Set<Long> adminOrgIdSet = attFileVersionsMap.values().stream().flatMap(Collection::stream).map(dy -> dy.getLong("affiliateadminorg.id")).collect(Collectors.toSet());
            handleGrpAuthInfo(resultMap, adminOrgIdSet, view);
        }

        // 目前还需要排班时班次的信息
        RosterViewService.getInstance().addShiftModelInfo(resultMap, shiftBoHisMap.values().stream().flatMap(shiftHisModel -> shiftHisModel.getHisModels().stream()).collect(Collectors.toList()));

        return resultMap;
    }

    /**
     * Always writes the shiftGroupAuth flag; shiftGroupAuthMap is written only when that flag is
     * true.
     */
    private void handleGrpAuthInfo(Map<String, Object> resultMap, Collection<Long> adminOrgIdSet, IFormView formView) {
        // 查询记录中所有行政组织的可排班情况，有班组排班权限才需要查询
        boolean shiftGrpAuth = RosterService.getInstance().getShiftGrpAuth();
        resultMap.put("shiftGroupAuth", shiftGrpAuth);// 是否有班组排班权限
        if (shiftGrpAuth) {
            // An empty parameter map means no app id is given for the data-permission check; a
            // view supplies its checkRightAppId.
            Map<String,String> paramMap = Maps.newHashMap();
            if (formView != null) {
                // 若指定应用ID，则从该应用获取数据权限
                paramMap.put("checkRightAppId", formView.getFormShowParameter().getCheckRightAppId());
            }
            Map<Long, Set<Long>> authAdminOrgOfShiftGrpMap = ShiftGroupService.getInstance().getAuthShiftOfAdminOrg(adminOrgIdSet,paramMap);
            // Keys and values are turned into strings for the front end; if two keys give the same
            // string, the later value is kept.
            resultMap.put("shiftGroupAuthMap", authAdminOrgOfShiftGrpMap.entrySet().stream()
                    .collect(Collectors.toMap(e -> String.valueOf(e.getKey()),
                            e -> e.getValue().stream().map(String::valueOf).collect(Collectors.toList()),
                            (o1, o2) -> o2)
                    )
            );
        }
    }

    /**
     * 获取区间内的假期信息
     *
     * @param dutyShiftMap dutyShiftMap
     * @return Map<Long, String> key: 假期Id value : 假期名称
     */
    private Map<Long, String> queryHolidayName(Map<Long, List<DutyShift>> dutyShiftMap) {

        // A holiday field can hold several ids separated by commas, such as "3,5", which yields 3
        // and 5. Each part must parse as a long, or parseLong throws NumberFormatException.
        Set<Long> holidayIdSet = dutyShiftMap.values().stream()
            .flatMap(Collection::stream)
            .map(DutyShift::getHoliday)
            .filter(HRStringUtils::isNotEmpty)
            .map(holidayIdStr -> holidayIdStr.split(",")).flatMap(Arrays::stream)
            .map(Long::parseLong)
            .collect(Collectors.toSet());

        HRBaseServiceHelper holidayServiceHelper = new HRBaseServiceHelper("wtbd_holiday");
        // The query runs even when no holiday ids were found.
        QFilter filter = new QFilter("id", "in", holidayIdSet);
        DynamicObject[] holidayDys = holidayServiceHelper.queryOriginalArray("id,name", new QFilter[]{filter});
        // The result maps each holiday id to its name; if an id appears twice, the later row is
        // kept.
        return Arrays.stream(holidayDys).collect(Collectors.toMap(dy -> dy.getLong("id"),
            dy -> dy.getString("name"), (o1, o2) -> o2));
    }

    /**
     * 查询行政组织排班数据
     *
     * @param orgIdResult      最终有权限的所有行政组织
     * @param startDate        开始日期
     * @param endDate          结束日期
     * @param adminOrgQFilter  查询行政组织过滤条件
     * @param resultMap        结果集
     * @return 返回行政组织排班信息
     */
    @Deprecated
    public Map<String, Object> searchAdminOrgRoster(AuthorizedOrgResult orgIdResult, Date startDate, Date endDate,
                                                    QFilter adminOrgQFilter, Map<String, Object> resultMap) {
        // Passes a null view, so handleGrpAuthInfo sends no app id for the data-permission check.
        return searchAdminOrgRoster(null, orgIdResult, startDate, endDate, adminOrgQFilter, resultMap);
    }

    /**
     * 查询行政组织排班数据
     *
     * @param view             视图，用于获取权限应用ID
     * @param orgIdResult      最终有权限的所有行政组织
     * @param startDate        开始日期
     * @param endDate          结束日期
     * @param adminOrgQFilter  查询行政组织过滤条件
     * @param resultMap        结果集
     * @return 返回行政组织排班信息
     */
    public Map<String, Object> searchAdminOrgRoster(IFormView view, AuthorizedOrgResult orgIdResult, Date startDate, Date endDate,
                                                    QFilter adminOrgQFilter, Map<String, Object> resultMap) {
        // 用来过滤查询的行政组织,key:行政组织ID,value:行政组织名称
        Map<Long, String> adminOrgIdAndNameMap = queryAdminOrgInfo(orgIdResult, adminOrgQFilter, resultMap);
        // totalOrg counts every permitted, filtered org before the 100-org cap, so it can be
        // larger than the number of org rows returned.
        resultMap.put("totalOrg", String.valueOf(adminOrgIdAndNameMap.size()));
        // 1:获取指定日期范围内，所有的行政组织排班。(应对分页,100一页)
        List<Long> allOrgIdList = new ArrayList<>(adminOrgIdAndNameMap.keySet());

        // 组织分页
        List<Long> orgIdList = adminOrgIdAndNameMap.size() > RosterConstants.PAGE_SIZE_ADMINORG_ROSTER ? allOrgIdList.subList(0, RosterConstants.PAGE_SIZE_ADMINORG_ROSTER) : allOrgIdList;
        // 查询行政组织的排班数据
        DynamicObject[] adminOrgRosterDyArr = WTCRosterService.getAdminOrgRosterDy(orgIdList, startDate, endDate, null);
        //所有排班设置的班次
        Set<Long> shiftBoIdSet = Arrays.stream(adminOrgRosterDyArr).map(dy -> dy.getLong("shift")).collect(Collectors.toSet());
        //班次历史版本
        Map<Long, ShiftHisModel> shiftBoHisMap = RosterDataService.getInstance().getRosterShiftBOHisVersionMap(shiftBoIdSet, startDate, endDate);

        // 2:根据adminOrgId封装map 用来后续单个计算和数据封装
        Map<Long, List<DynamicObject>> adminOrgRosterMap =
            Arrays.stream(adminOrgRosterDyArr).collect(Collectors.groupingBy(dy -> dy.getLong("adminorg")));

        // 排班对象
        HashMap<Long, List<RosterInfoModel>> adminRosterInfoModelMap = Maps.newHashMapWithExpectedSize(16);
        // 查询范围内，每一天的排班时长
        Map<String, BigDecimal> dateAndRealTimeMap = new HashMap<>(32);

        // 2.1按行政组织循环，将班次的时长创建出来
        // 排班时长的统计方式
        boolean rosterTimeStatisticsMode = RosterSysParamQueryUtil.getRosterTimeStatisticsMode();
        // Each pass turns one org's rows into cell models and adds each day's shift time to the
        // shared per-date totals.
        for (Map.Entry<Long, List<DynamicObject>> entry : adminOrgRosterMap.entrySet()) {
            // 2.2 每个管理组织的数据动态对象Map
            Long adminOrgId = entry.getKey();
            List<DynamicObject> adminOrgRosterList = entry.getValue();
            List<RosterInfoModel> orgRosterInfoModels = Lists.newArrayListWithExpectedSize(adminOrgRosterList.size());
            for (DynamicObject adminOrgRosterDy : adminOrgRosterList) {

                //排班数据对象
                RosterInfoModel rosterInfoModel = new RosterInfoModel("1");
                rosterInfoModel.setId(adminOrgRosterDy.getString("id"));
                rosterInfoModel.setBoId(adminOrgRosterDy.getString("boid"));
                rosterInfoModel.setHasRoster(Boolean.TRUE);
                rosterInfoModel.setHoliday("");
                rosterInfoModel.setPlanComplete(adminOrgRosterDy.getBoolean("plancomplete"));

                // 日期和日期字符串
                Date date = adminOrgRosterDy.getDate("rosterdate");
                rosterInfoModel.setRosterDate(date);
                String rosterDateStr = HRDateTimeUtils.format(date, "yyyy-MM-dd");
                rosterInfoModel.setRosterDateStr(rosterDateStr);

                rosterInfoModel.setLock(adminOrgRosterDy.getBoolean("islock"));
                // 班次版本
                long shiftId = adminOrgRosterDy.getLong("shift");
                rosterInfoModel.setShiftBoId(String.valueOf(shiftId));
                // A cell without a shift is still returned, but it gets no shift id and adds no
                // time.
                if (shiftId == 0) {
                    // 被排班人没有班次的情况，将传入的排班信息放入model对应的日期即可
                    orgRosterInfoModels.add(rosterInfoModel);
                    continue;
                }
                // 有班次设置
                ShiftHisModel shiftHisModel = shiftBoHisMap.get(shiftId);
                // Picks the shift version in effect on the roster date. If there is none, the cell
                // is kept without a shift id or time.
                ShiftModel shiftModel = shiftHisModel.getVersionModelByDate(date);
                // 组装班次时长
                if (shiftModel != null) {
                    rosterInfoModel.setShiftId(shiftModel.getId());

                    // 2.3累加日排班时长
                    dateAndRealTimeMap.merge(rosterDateStr, shiftModel.getShiftTime(rosterTimeStatisticsMode), BigDecimal::add);
                }

                orgRosterInfoModels.add(rosterInfoModel);
            }
            adminRosterInfoModelMap.put(adminOrgId, orgRosterInfoModels);
        }

        // 2.4封装每一天的排班时长
        List<String> dateStrList = RosterService.getInstance().getDateStrList(startDate, endDate);
        List<RosterSummaryDTO> rosterSummaryDTOS = new ArrayList<>(dateStrList.size());
        BigDecimal totalRealTime = BigDecimal.ZERO;
        // Builds one summary per date string and keeps a running total of the rostered time over
        // the whole range.
        for (String dateStr : dateStrList) {
            BigDecimal realTime = dateAndRealTimeMap.get(dateStr);
            RosterSummaryDTO summaryDTO = new RosterSummaryDTO();
            summaryDTO.setRosterDate(WTCDateUtils.str2Date(dateStr, "yyyy-MM-dd HH:mm:ss"));
            // Dates with no rostered time count as zero, both in their own summary and in the
            // total.
            realTime = realTime == null ? BigDecimal.ZERO : realTime;
            summaryDTO.setRealRosterTime(realTime);
            rosterSummaryDTOS.add(summaryDTO);
            totalRealTime = totalRealTime.add(realTime);
        }

        RosterSumModel rosterSumModel = new RosterSumModel();
        rosterSumModel.setRosterSummaryList(rosterSummaryDTOS);
        rosterSumModel.setRealRosterSumTime(totalRealTime);

        // 4：没有排班数据的行政组织给出一个空集合占位，避免完全没有数据。
        for (Long adminOrgId : orgIdList) {
            List<RosterInfoModel> rosterInfoModels = adminRosterInfoModelMap.get(adminOrgId);
            if (CollectionUtils.isEmpty(rosterInfoModels)) {
                adminRosterInfoModelMap.put(adminOrgId, new ArrayList<>());
            }
        }

        // 5：组装前端行政组织模型
        List<RosterAdminOrgModel> rosterAdminOrgModelsList = Lists.newArrayListWithExpectedSize(16);

        // 6：日期补齐
        List<String> adminOrgDateStrList = RosterService.getInstance().getDateStrList(startDate, endDate);
        Map<Long, String> adminOrgLongNameMap = RosterDataService.getInstance().getAdminOrgLongNameMap(orgIdList);
        // The map is a HashMap, so the order of the returned orgs follows hash order, not query
        // order.
        for (Map.Entry<Long, List<RosterInfoModel>> entry : adminRosterInfoModelMap.entrySet()) {
            Long adminOrgId = entry.getKey();
            String adminOrgName = adminOrgIdAndNameMap.get(adminOrgId);
            List<RosterInfoModel> rosterInfoModels = adminRosterInfoModelMap.get(adminOrgId);
            // 将空白的日期补齐
            RosterService.getInstance().completionAdminOrgRoster(adminOrgDateStrList, rosterInfoModels);
            // 行政组织模型
            RosterAdminOrgModel rosterAdminOrgModel = new RosterAdminOrgModel(String.valueOf(adminOrgId), adminOrgName, rosterInfoModels, null);
            // Long names are loaded only for the paged orgs, which are the same orgs as this map's
            // keys.
            rosterAdminOrgModel.setOrgLongName(adminOrgLongNameMap.get(adminOrgId));
            rosterAdminOrgModelsList.add(rosterAdminOrgModel);
        }

        // 5班次信息
        // 目前还需要排班时班次的信息
        RosterViewService.getInstance().addShiftModelInfo(resultMap, shiftBoHisMap.values().stream()
            .flatMap(shiftHisModel -> shiftHisModel.getHisModels().stream())
            .collect(Collectors.toList()));
        // 前端返回参数处理
        resultMap.put("rosterAdminOrgModelsList", rosterAdminOrgModelsList.stream().map(RosterAdminOrgModel::toArray).collect(Collectors.toList()));
        // 人员排班返回空集合
        resultMap.put("rosterShiftModelList", new ArrayList<>());
        resultMap.put("rosterSum", rosterSumModel);

        // 存放排班权限相关信息，目前为班组排班权限
        handleGrpAuthInfo(resultMap, adminOrgIdAndNameMap.keySet(), view);

        return resultMap;
    }

    /**
     * 查询行政组织信息
     *
     * @param authorizedOrgResult 所有行政组织权限
     * @param idOrNameFilter      行政组织id或名称过滤条件
     * @return Map<Long, String> key : 行政组织ID value : 行政组织名称
     */
    private static Map<Long, String> queryAdminOrgInfo(AuthorizedOrgResult authorizedOrgResult,
                                                       QFilter idOrNameFilter, Map<String, Object> resultMap) {
        // The initial capacity is the roster page-size constant when the user has all-org
        // permission, otherwise the number of permitted orgs; the LinkedHashMap keeps insertion
        // order.
        Map<Long, String> adminOrgInfoMaps = new LinkedHashMap<>(authorizedOrgResult.isHasAllOrgPerm() ?
            RosterConstants.PAGE_SIZE_ADMINORG_ROSTER : authorizedOrgResult.getHasPermOrgs().size());
        // Only org versions in effect at the current moment pass, meaning bsed is at or before now
        // and bsled is at or after now.
        Date date = new Date();
        QFilter dataStatusFilter = new QFilter("datastatus", "in", Arrays.asList("1","2"));
        QFilter effectDateFilter = new QFilter("bsed", "<=", date);
        QFilter loseEffectDateFilter = new QFilter("bsled", ">=", date);
        QFilter initStatusFilter = new QFilter("initstatus", "=", "2");
        QFilter currentVersionFilter = WTCHisServiceHelper.isCurrentVersion(true);
        // orgOrderBy is removed here, so it is used up by this query and not sent back in the
        // response; when absent, the order is null.
        String orderBy = (String) resultMap.remove("orgOrderBy");
        // With an id or name filter, orgs are queried first and then checked in memory against the
        // permitted set, unless the user has all-org permission.
        if (idOrNameFilter != null) {
            DynamicObject[] orgInfos = ADMINORGHELPER.query(QUERY_ADMIN_ORG_DETAIL, new QFilter[]{dataStatusFilter
                           , effectDateFilter, loseEffectDateFilter, currentVersionFilter, initStatusFilter, idOrNameFilter},
                    orderBy);
            // Rows without a boid or a name are dropped, and the map is keyed by boid; when a boid
            // repeats, the later row's name wins.
            Map<Long, String> infoMap = Arrays.stream(orgInfos).filter(dy -> HRStringUtils.isNotEmpty(dy.getString("boid")))
                    .filter(dy -> HRStringUtils.isNotEmpty(dy.getString("name")))
                    .collect(Collectors.toMap(org -> org.getLong("boid"), org -> org.getString("name"), (e1, e2) -> e2));
            for (Map.Entry<Long, String> entry : infoMap.entrySet()) {
                Long key = entry.getKey();
                if (authorizedOrgResult.isHasAllOrgPerm() || authorizedOrgResult.getHasPermOrgs().contains(key)) {
                    adminOrgInfoMaps.put(key, entry.getValue());
                }
            }
        } else {
            // Without a filter, all-org permission matches every non-zero id, and otherwise the
            // query is limited to the permitted org ids.
            QFilter idQFilter = authorizedOrgResult.isHasAllOrgPerm() ?
                new QFilter("id", "!=", 0L) :
                new QFilter("id", "in", authorizedOrgResult.getHasPermOrgs());
            DynamicObject[] orgInfos = ADMINORGHELPER.query(QUERY_ADMIN_ORG_DETAIL, new QFilter[]{dataStatusFilter
                    , effectDateFilter, loseEffectDateFilter, currentVersionFilter, initStatusFilter, idQFilter},
                orderBy);
            Map<Long, String> infoMap = Arrays.stream(orgInfos).filter(dy -> HRStringUtils.isNotEmpty(dy.getString("boid")))
                    .filter(dy -> HRStringUtils.isNotEmpty(dy.getString("name")))
                    .collect(Collectors.toMap(org -> org.getLong("boid"), org -> org.getString("name"), (e1, e2) -> e2));

            for (Map.Entry<Long, String> entry : infoMap.entrySet()) {
                Long adminOrgId = entry.getKey();
                adminOrgInfoMaps.put(adminOrgId, entry.getValue());
            }
        }
        // Returns an empty map when nothing matches, which leaves totalOrg as "0" and gives an
        // empty org page.
        return adminOrgInfoMaps;
    }
}
