/*
 * Handles batch roster edits from a roster form and turns them into saved person or admin-org
 * roster records, roster logs and result pop-ups. Person saves, admin-org saves, date-type changes
 * and lock toggles all follow the same path: take the date range from the smallest and largest
 * dates in the input, open a RosterContext for the people and range, build or copy DynamicObject
 * records, pass them through RosterValidateService, and save only the success list. Methods that
 * open the context clear it in a finally block so a later call never reads stale roster data.
 * Date-type adjustment picks the real roster first and falls back to the plan roster. Each
 * roster-date cell carries two records: index 0 for plan and index 1 for actual.
 */
package kd.wtc.wts.formplugin.web.roster.manage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.WTCRosterService;
import kd.wtc.wtbs.business.web.datetype.DateTypeService;
import kd.wtc.wtbs.business.workschedule.datetypeadj.DateTypeAdjService;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.model.workschdule.datetypeadj.DateTypeAdj;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wts.business.web.roster.RosterContext;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.business.web.roster.RosterValidateService;
import kd.wtc.wts.business.web.roster.log.RosterLogService;
import kd.wtc.wts.common.constants.roster.RosterConst;
import kd.wtc.wts.common.constants.roster.RosterKDString;
import kd.wtc.wts.common.constants.roster.TaskConstants;
import kd.wtc.wts.common.enums.roster.RosterOpTypeEnum;
import kd.wtc.wts.common.enums.roster.RosterSourceEnum;
import kd.wtc.wts.common.enums.roster.RosterTypeEnum;
import kd.wtc.wts.common.enums.roster.RosterValidTypeEnum;
import kd.wtc.wts.common.model.RosterAdminOrgModel;
import kd.wtc.wts.common.model.RosterInfoModel;
import kd.wtc.wts.common.model.RosterPersonModel;
import kd.wtc.wts.common.model.RosterShiftModel;
import kd.wtc.wts.common.model.roster.FailMsgVo;
import kd.wtc.wts.common.model.roster.RosterOrgValidateResult;
import kd.wtc.wts.common.model.roster.RosterValidateResult;
import kd.wtc.wts.common.model.roster.log.RosterAddLogParam;
import kd.wtc.wts.common.model.roster.viewmodel.ChangeShiftVO;
import kd.wtc.wts.common.model.roster.viewmodel.RosterWorkSchVO;
import kd.wtc.wts.common.model.roster.viewmodel.TimeOverLapVO;
import kd.wtc.wts.formplugin.web.roster.service.RosterViewService;

/**
 * 排班批量操作服务
 */
public class BatchRosterViewService {
    private static final Log LOG = LogFactory.getLog(BatchRosterViewService.class);
    /**
     * Fetched once from the application context when the class loads, so every caller of
     * getInstance shares this one bean.
     */
    private static final BatchRosterViewService INS = WTCAppContextHelper.getBean(BatchRosterViewService.class);

    public static BatchRosterViewService getInstance() {
        return INS;
    }

    /**
     * 保存人员排班数据
     * @param rosterShiftModels 待保存数据
     * @param plugin 插件
     * @return 排班记录ID及是否有保存成功的数据
     */
    public Tuple<Long, Boolean> savePersonData(List<RosterShiftModel> rosterShiftModels,
                                               AbstractFormPlugin plugin) {
        // Sorting first means each model's plan and real lists run in date order for the steps
        // that follow.
        LOG.info("savePersonData.params:{}", rosterShiftModels);
        //按日期排序
        for (RosterShiftModel rosterShiftModel : rosterShiftModels) {
            if (!CollectionUtils.isEmpty(rosterShiftModel.getPlanRosterList())) {
                Collections.sort(rosterShiftModel.getPlanRosterList());
            }
            if (!CollectionUtils.isEmpty(rosterShiftModel.getRealRosterList())) {
                Collections.sort(rosterShiftModel.getRealRosterList());
            }
        }
        // The save range runs from the earliest model start to the latest model end, skipping null
        // dates. For example, models running 3 to 10 and 5 to 20 of a month give a range of 3 to
        // 20.
        Date startDate = rosterShiftModels.stream()
                .map(RosterShiftModel::getStartDate)
                .filter(Objects::nonNull)
                .min(Date::compareTo)
                .orElse(null);
        Date endDate = rosterShiftModels.stream()
                .map(RosterShiftModel::getEndDate)
                .filter(Objects::nonNull)
                .max(Date::compareTo)
                .orElse(null);
        // If no model has both dates, the call fails before any context, log or save work starts.
        if (startDate == null || endDate == null) {
            throw new KDBizException(ResManager.loadKDString("暂无需要保存的数据。", "RosterPlugin_9", "wtc-wts-formplugin"));
        }
        List<Long> attFileBoIds = rosterShiftModels.stream()
                .map(RosterShiftModel::getRosterPerson)
                .map(RosterPersonModel::getAttFileBaseBoId)
                .collect(Collectors.toList());
        // The context must be opened before the data service fills in shift and date-type data,
        // because that work reads from the same context.
        RosterContext.init(attFileBoIds, startDate, endDate);
        // 补充班次和日期类型数据, 调整日期类型
        RosterDataService.getInstance().handleRosterWorkSchInfoData(rosterShiftModels);
        // 排班更改日志
        RosterAddLogParam rosterAddLogParam = RosterLogService.getInstance()
                .genRosterLogAddParam(getOrgId(plugin.getView()), attFileBoIds, rosterShiftModels, startDate, endDate,
                        RosterOpTypeEnum.BATCH_ROSTER_PERSON, "");
        // The log parameter is built and passed through the log service before beforeBeginRoster
        // records the roster source, so both steps use the same parameter object.
        RosterLogService.getInstance().handleRosterAddLogParam(rosterAddLogParam, plugin.getView());
        // 排班来源记录
        RosterLogService.getInstance().beforeBeginRoster(rosterAddLogParam);
        // 将对象标记为变化
        rosterShiftModels.stream()
                .flatMap(rsm -> Stream.concat(rsm.getPlanRosterList().stream(), rsm.getRealRosterList().stream()))
                .forEach(rim -> rim.setChanging(true));
        RosterValidateResult rosterValidateResult = RosterDataService.getInstance().saveRosterData(
                rosterShiftModels, rosterAddLogParam);
        // 找出时段重叠的数据做单据体高亮显示
        List<TimeOverLapVO> timeOverLaps = Lists.newLinkedList();
        // Only shift-overlap failures become highlight entries. The list is always written to the
        // view, even when empty, so highlights from an earlier save are replaced.
        if (!CollectionUtils.isEmpty(rosterValidateResult.getFailList())) {
            for (FailMsgVo failMsgVo : rosterValidateResult.getFailList()) {
                if (RosterValidTypeEnum.SHIFT_OVERLAP_VALID.getValidType().equals(failMsgVo.getValidateType())) {
                    timeOverLaps.add(new TimeOverLapVO(String.valueOf(failMsgVo.getAttFileBaseBoId()),
                            failMsgVo.getRosterDate(), failMsgVo.getRosterType()));
                }
            }
        }
        RosterViewService.getInstance().setCustomData(plugin.getView(), "timeOverlap", timeOverLaps);
        // The key is the roster log bill id. The value is true only when at least one record
        // saved.
        return new Tuple<>(rosterValidateResult.getLogBillId(), !CollectionUtils.isEmpty(rosterValidateResult.getSuccessList()));
    }

    /**
     * Saves admin-org rosters, then starts the person-roster task. It returns the roster log id,
     * or 0 when validation stops the save and a confirm or result pop-up is shown. With ignoreFail
     * set, a partial success still saves the records that passed.
     */
    public long saveAdminOrgRosterData(List<RosterAdminOrgModel> rosterAdminOrgModels,
                                       RosterOpTypeEnum adminOrgRosterType,
                                       AbstractFormPlugin plugin,
                                       boolean ignoreFail) {
        // 移除无用的数据(不需要保存的日期)
        this.slimDataModel(rosterAdminOrgModels);
        // Ids are parsed from the model's string id, so a non-numeric id throws
        // NumberFormatException here.
        List<Long> adminOrgIds = rosterAdminOrgModels.stream()
                .map(RosterAdminOrgModel::getId)
                .map(Long::parseLong)
                .collect(Collectors.toList());
        Date startDate = rosterAdminOrgModels.stream()
                .map(RosterAdminOrgModel::getStartDate)
                .filter(Objects::nonNull)
                .min(Date::compareTo)
                .orElse(null);
        Date endDate = rosterAdminOrgModels.stream()
                .map(RosterAdminOrgModel::getEndDate)
                .filter(Objects::nonNull)
                .max(Date::compareTo)
                .orElse(null);
        if (startDate == null || endDate == null) {
            throw new KDBizException(ResManager.loadKDString("暂无需要保存的数据。", "RosterPlugin_9", "wtc-wts-formplugin"));
        }
        RosterOrgValidateResult validateResult = RosterValidateService.getInstance()
                .validateOrgRoster(rosterAdminOrgModels, adminOrgIds, startDate, endDate);
        // The save goes ahead when all rows passed or when failures are ignored. Example: 5 rows
        // with 3 passing saves only if ignoreFail is true. With 5 of 5 passing it always saves.
        boolean isContinue = validateResult.getSuccessList() != null
                && (validateResult.getSuccessList().size() == validateResult.getAllDataList().size() || ignoreFail);
        if (isContinue) {
            long orgId = getOrgId(plugin.getView());
            Tuple<Long, Boolean> tuple = saveOrgRosterAndStartTask(rosterAdminOrgModels, adminOrgRosterType, plugin, adminOrgIds, startDate,
                    endDate, validateResult.getSuccessList(), orgId);
            // When no person falls under the orgs, no task runs, so the result form for the log is
            // shown at once. Its close callback key lets the plugin react when it closes.
            if (!tuple.getValue()) {
                // 没有数据需要执行,弹出一个排班结果表数据
                FormShowParameter rosterOpResultPopParams = RosterLogService.getInstance().getRosterOpResultPopParams(tuple.getKey());
                rosterOpResultPopParams.setCloseCallBack(new CloseCallBack(plugin, "wts_rosteropresult"));
                plugin.getView().showForm(rosterOpResultPopParams);
            }
            return tuple.getKey();
        } else {
            // 校验有问题，弹窗提示
            String pageNumber = validateResult.getSuccessList().size() == 0 ? "wtc_operationresult" : "wtc_operconfirm";
            FormShowParameter showParameter = getAdminOperateShowParameter(
                    validateResult, pageNumber, RosterKDString.OP_NAME_ORG_ROSTER.loadKDString());
            showParameter.setCloseCallBack(new CloseCallBack(plugin, "catch_adminorg_roster_save"));
            plugin.getView().showForm(showParameter);
            // 找出时段重叠的数据做单据体高亮显示
            RosterViewService.getInstance().setCustomData(plugin.getView(), "timeOverlap", validateResult.getTimeOverLaps());
        }
        return 0;
    }

    /**
     * 获取操作结果界面参数
     *
     * @param validateResult 校验结果
     * @param pageNumber     页面标识
     * @param operateName    操作名称
     * @return 返回使用的ShowParameter
     */
    private FormShowParameter getAdminOperateShowParameter(
            RosterOrgValidateResult validateResult,
            String pageNumber,
            String operateName) {
        // Builds a modal, untitled pop-up. The counts are passed as strings, and failnum is all
        // minus success. For example, 5 rows with 3 passing give allnum "5", failnum "2" and oknum
        // "3".
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setShowTitle(false);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("failList", validateResult.getFailMsgList());
        showParameter.setFormId(pageNumber);

        showParameter.setCustomParam("operatename", operateName);
        showParameter.setCustomParam("allnum", String.valueOf(validateResult.getAllDataList().size()));
        showParameter.setCustomParam("failnum", String.valueOf(validateResult.getAllDataList().size() - validateResult.getSuccessList().size()));
        showParameter.setCustomParam("oknum", String.valueOf(validateResult.getSuccessList().size()));
        return showParameter;
    }

    /**
     * 获取页面的组织id
     *
     * @param formView IFormView
     * @return 组织id
     */
    private long getOrgId(IFormView formView) {
        // Resolution order: the first id in the page-cache "search_orgs" list, then the form's
        // "org" custom parameter, then the request context org. If the cache holds orgs 100 and
        // 200, the result is 100.
        long orgId = RequestContext.get().getOrgId();
        String orgIdsBase64 = formView.getPageCache().get("search_orgs");
        if (HRStringUtils.isNotEmpty(orgIdsBase64)) {
            // The page cache holds a Base64-serialized List<Long>. An empty list would throw
            // IndexOutOfBoundsException on get(0).
            orgId = ((List<Long>) SerializationUtils.deSerializeFromBase64(orgIdsBase64)).get(0);
        } else if (HRStringUtils.isNotEmpty((String) formView.getFormShowParameter().getCustomParam("org"))) {
            orgId = Long.parseLong((String) formView.getFormShowParameter().getCustomParam("org"));
        }
        return orgId;
    }

    /**
     * 保存数据并启动任务
     *
     * @param rosterAdminOrgModels 数据模型
     * @param adminOrgRosterType   当前排班类型
     * @param plugin               当前页面
     * @param adminOrgIds          行政组织集合
     * @param startDate            开始日期
     * @param endDate              结束日期
     * @param rosterOrgDyList      排班数据
     * @param orgId                业务组织id
     * @return 排班日志id
     */
    private Tuple<Long, Boolean> saveOrgRosterAndStartTask(
            List<RosterAdminOrgModel> rosterAdminOrgModels,
            RosterOpTypeEnum adminOrgRosterType,
            AbstractFormPlugin plugin,
            List<Long> adminOrgIds, Date startDate, Date endDate,
            List<DynamicObject> rosterOrgDyList, long orgId) {
        LOG.info("saveOrgRosterAndStartTask begin, 查询并处理delShiftBoId");
        // 查出所有数据，做删除排班的检验使用
        List<Long> rosterAdminOrgModelIds = rosterAdminOrgModels.stream()
                .map(model -> Long.parseLong(model.getId()))
                .collect(Collectors.toList());
        // 查询该区间内排班数据
        Map<Long, Map<Date, DynamicObject>> orgRosterMap = RosterDataService.getInstance().queryOrgRosterData(rosterAdminOrgModelIds, startDate
                , endDate);
        // 校验该行政组织是否已经有班次
        for (RosterAdminOrgModel rosterAdminOrgModel : rosterAdminOrgModels) {
            // 需要删除的排班
            Map<String, String> delAdminOrgRosterMap = rosterAdminOrgModel.getDelAdminOrgRosterMap();
            // 用户选的需要变更的信息
            List<RosterInfoModel> adminOrgRosterList = rosterAdminOrgModel.getAdminOrgRosterList();
            for (RosterInfoModel adminOrgRoster : adminOrgRosterList) {
                // Shift id "0" marks a cell the user cleared. The stored shift for that org and
                // date goes into delAdminOrgRosterMap, keyed by the cell's date string. Cells with
                // no stored record are skipped because there is nothing to delete.
                if (StringUtils.equals("0", adminOrgRoster.getShiftBoId())) {
                    Map<Date, DynamicObject> orgDateRosterMap = orgRosterMap.get(Long.parseLong(rosterAdminOrgModel.getId()));
                    if (orgDateRosterMap == null) {
                        continue;
                    }
                    DynamicObject orgRosterDyn = orgDateRosterMap.get(adminOrgRoster.getRosterDate());
                    if (orgRosterDyn == null) {
                        continue;
                    }
                    long shiftId = orgRosterDyn.getLong("shift");
                    delAdminOrgRosterMap.put(adminOrgRoster.getRosterDateStr(), String.valueOf(shiftId));
                }
            }
        }
        // 保存
        LOG.info("saveOrgRosterAndStartTask, 保存行政组织排班至行政组织排班表");
        // The records saved here are the validated success list from the caller, not the raw
        // models.
        RosterDataService.getInstance().saveAdminOrgRoster(rosterOrgDyList);
        // 根据组织数据范围和行政组织，查找出人员id之后，更新排班表数据
        // 根据行政组织和组织，找出所的人员id
        List<Long> attFileBoIds = RosterDataService.getInstance().queryAdminOrgIds(adminOrgIds, orgId);
        RosterAddLogParam rosterAddLogParam = RosterLogService.getInstance()
                .genRosterLogAddParam(orgId, attFileBoIds, rosterAdminOrgModels, startDate, endDate,
                        adminOrgRosterType, "");
        CloseCallBack closeCallBack = new CloseCallBack(plugin, "taskclosecallback");
        // The log record is created before the task starts so its id can be handed to the task and
        // returned to the caller.
        DynamicObject rosterLog = RosterLogService.getInstance().addRosterLog(rosterAddLogParam, false);
        // 来个异步任务去完成排班保存动作哟！！！
        if (!attFileBoIds.isEmpty()) {
            String jobName = TaskConstants.JOB_NAME_ROSTER.loadKDString();
            RosterDataService.getInstance()
                    .saveRosterDataWithTask(
                            rosterAddLogParam, plugin.getView(), closeCallBack, jobName, rosterLog
                            , adminOrgRosterType.getDetailCode());
        }
        // 返回排班日志id及是否有人员需要排班
        return new Tuple<>((Long) rosterLog.getPkValue(), !attFileBoIds.isEmpty());
    }

    /**
     * 提前滤除不需要保存的数据
     *
     * @param rosterAdminOrgModels 行政组织数据模型集合
     */
    private void slimDataModel(List<RosterAdminOrgModel> rosterAdminOrgModels) {
        // Mutates the caller's models: cells that need no save are dropped, the rest are sorted by
        // date, and the person shift list is cleared, so later steps see only org cells that need
        // saving.
        for (RosterAdminOrgModel rosterAdminOrgModel : rosterAdminOrgModels) {
            rosterAdminOrgModel.getAdminOrgRosterList().removeIf(rim -> !rim.isNeedSave());
            //按日期排序
            Collections.sort(rosterAdminOrgModel.getAdminOrgRosterList());
            rosterAdminOrgModel.setRosterShiftModelList(null);
        }
    }

    /**
     * Fills the date type and holiday fields on each changed cell before the cells are shown or
     * saved. The cells are changed in place and nothing is returned.
     */
    public void handleAdjChangeShiftArr(List<ChangeShiftVO> changeShiftVOs, Map<Long, RosterShiftModel> fileBoRosterMap) {
        // Returns early on empty input, because the min and max dates below would be null.
        if (changeShiftVOs.isEmpty()) {
            return;
        }
        Date startDate = changeShiftVOs.stream().map(vo -> vo.getRosterInfoModel().getRosterDate()).min(Date::compareTo).orElse(null);
        Date endDate = changeShiftVOs.stream().map(vo -> vo.getRosterInfoModel().getRosterDate()).max(Date::compareTo).orElse(null);
        // Duplicate people collapse in the set, so the context loads each person only once for the
        // range of changed dates.
        Set<Long> attFileBoIds = changeShiftVOs.stream().map(ChangeShiftVO::getAttFileId).map(Long::parseLong).collect(Collectors.toSet());
        RosterContext.init(attFileBoIds, startDate, endDate);
        // The try/finally always removes the context opened just above, even if date-type handling
        // throws.
        try {
            handleDateType(changeShiftVOs, startDate, endDate, fileBoRosterMap);
            Set<Long> dateTypeIdSet = changeShiftVOs.stream().map(vo -> vo.dateTypeId).collect(Collectors.toSet());
            Map<Long, DateType> dateTypeMap = DateTypeService.getInstance().getDateTypeMapByIds(dateTypeIdSet);
            for (ChangeShiftVO changeShiftVO : changeShiftVOs) {
                DateType dateType = dateTypeMap.get(changeShiftVO.dateTypeId);
                // Cells whose computed date type id did not resolve keep their current fields.
                if (dateType == null) {
                    continue;
                }
                changeShiftVO.getRosterInfoModel().setDateType(dateType);
                changeShiftVO.getRosterInfoModel().setDateAttribute(dateType.getDateAttribute());
                // Holiday date types also copy the holiday and the original date type and property
                // from the context's work-schedule view. If that view is missing, the holiday
                // fields stay unset.
                if (dateType.getDateAttribute() == DateAttribute.HOLIDAY) {
                    RosterWorkSchVO workSchVo = RosterContext.get().getWorkSchVo(Long.parseLong(changeShiftVO.getAttFileId())
                            , changeShiftVO.rosterInfoModel.getRosterDate());
                    if (workSchVo == null) {
                        continue;
                    }
                    changeShiftVO.getRosterInfoModel().setHoliday(workSchVo.getHoliday());
                    changeShiftVO.getRosterInfoModel().setOriginDateType(workSchVo.getOriginDateType());
                    changeShiftVO.getRosterInfoModel().setOriginDateProp(workSchVo.getOriginDateProp());
                }
            }
        } finally {
            RosterContext.remove();
        }
    }

    /**
     * 批量处理班次调整时的日期类型
     */
    private void handleDateType(List<ChangeShiftVO> changeShiftVOs, Date startDate
            , Date endDate, Map<Long, RosterShiftModel> fileBoRosterMap) {
        // Each cell starts from the date type the context holds for its person and date. A value
        // of 0 makes batchDateTypeAdj skip the cell.
        for (ChangeShiftVO changeShiftVO : changeShiftVOs) {
            long attFileBoId = Long.parseLong(changeShiftVO.getAttFileId());
            changeShiftVO.dateTypeId = RosterContext.get().getDateTypeId(
                    attFileBoId, changeShiftVO.getRosterInfoModel().getRosterDate());
        }
        // 提前对需要的新数据做合并操作，保证原始数据+新数据 最后一天是最新的状态
        Map<Long, Map<Date, Map<String, RosterInfoModel>>> cachedDataMap = fileBoRosterMap.entrySet().stream().collect(
                Collectors.toMap(Map.Entry::getKey, rsm ->
                        Stream.concat(rsm.getValue().getPlanRosterList().stream(), rsm.getValue().getRealRosterList().stream())
                                .collect(Collectors.groupingBy(RosterInfoModel::getRosterDate, Collectors.toMap(RosterInfoModel::getRosterType
                                        , Function.identity(), (o1, o2) -> o2)))));
        // Shift ids are parsed from strings, so every changed cell must carry a numeric shift id.
        // A cleared cell carries "0".
        Set<Long> shiftBoIdSet = changeShiftVOs.stream().map(vo -> vo.getRosterInfoModel().getShiftBoId())
                .map(Long::parseLong).collect(Collectors.toSet());
        for (ChangeShiftVO changeShiftVO : changeShiftVOs) {
            long attFileId = Long.parseLong(changeShiftVO.getAttFileId());
            // A cleared real cell falls back to the plan shift. The cached edit is tried first,
            // then the stored plan record, so that plan shift's history is loaded too.
            if (isEmptyRealRosterInfo(changeShiftVO.getRosterInfoModel())) {
                RosterInfoModel rosterInfoModel = getRosterInfoModel(cachedDataMap,
                        attFileId, changeShiftVO.rosterInfoModel.getRosterDate(), RosterTypeEnum.PLAN.getValue());
                if (rosterInfoModel != null) {
                    shiftBoIdSet.add(Long.parseLong(rosterInfoModel.getShiftBoId()));
                    continue;
                }
                DynamicObject[] rosterDys = RosterContext.get().getRosterDys(Long.parseLong(changeShiftVO.getAttFileId())
                        , changeShiftVO.rosterInfoModel.getRosterDate());
                if (rosterDys[0] != null) {
                    shiftBoIdSet.add(WTCDynamicObjectUtils.getBaseDataId(rosterDys[0], "shift"));
                }
            } else if (RosterTypeEnum.PLAN.getValue().equals(changeShiftVO.getRosterInfoModel().getRosterType())) {
                // 需要计算补休班次对实休日期类型的影响， 前提是有实际排班
                RosterInfoModel rosterInfoModel = getRosterInfoModel(cachedDataMap, attFileId, changeShiftVO.rosterInfoModel.getRosterDate(),
                        RosterTypeEnum.ACTUAL.getValue());
                if (rosterInfoModel != null && !rosterInfoModel.isEmptyShift()) {
                    shiftBoIdSet.add(Long.parseLong(rosterInfoModel.getShiftBoId()));
                }
            }
        }
        // Loads the shift history versions, with their isoff flag, for every shift gathered above
        // across the change range. batchDateTypeAdj picks the version valid on each cell's date.
        Map<Long, List<DynamicObject>> shiftHisMap =
                WTCHisServiceHelper.queryHisVersionDyMap("wtbd_shift", shiftBoIdSet, startDate, endDate,
                        "isoff");
        // Groups cells by person id string and then by date, so an adjusted date type can be
        // written to every cell of the same day.
        Map<String, Map<Date, List<ChangeShiftVO>>> groupMap = changeShiftVOs.stream()
                .collect(Collectors.groupingBy(ChangeShiftVO::getAttFileId, Collectors.groupingBy(vo -> vo.getRosterInfoModel().getRosterDate())));
        batchDateTypeAdj(changeShiftVOs, shiftHisMap, groupMap, cachedDataMap);
    }

    /**
     * 根据人员id、日期和排班类型获取排班数据
     *
     * @param cachedDataMap 缓存数据
     * @param attFileBoId   人员id
     * @param date          日期
     * @param rosterType    排班类型
     * @return 排班数据
     */
    private RosterInfoModel getRosterInfoModel(Map<Long, Map<Date, Map<String, RosterInfoModel>>> cachedDataMap,
                                               Long attFileBoId, Date date, String rosterType) {
        // Returns null when the person, the date or the roster type ("0" plan, "1" real) is not in
        // the cache.
        Map<Date, Map<String, RosterInfoModel>> dateMapMap = cachedDataMap.get(attFileBoId);
        if (dateMapMap != null) {
            Map<String, RosterInfoModel> rimMap = dateMapMap.get(date);
            if (rimMap != null) {
                return rimMap.get(rosterType);
            }
        }
        return null;
    }

    /**
     * 批量装饰实际日期类型
     *
     * @param groupMap       按照人员和日期分布的排班数据, 伴随计划排班有实际排班时，需要考虑计划排班和实际排班的日期类型是否一致
     */
    private void batchDateTypeAdj(List<ChangeShiftVO> changeShiftVOs
            , Map<Long, List<DynamicObject>> shiftHisMap, Map<String, Map<Date, List<ChangeShiftVO>>> groupMap
            , Map<Long, Map<Date, Map<String, RosterInfoModel>>> cachedDataMap) {
        Calendar calendar = Calendar.getInstance();
        // The one Calendar is reset with setTime on each iteration before the weekday is read.
        for (ChangeShiftVO changeShiftVO : changeShiftVOs) {
            if (changeShiftVO.dateTypeId == 0) {
                continue;
            }
            long attFileBoId = Long.parseLong(changeShiftVO.getAttFileId());
            RosterInfoModel rosterInfoModel = changeShiftVO.getRosterInfoModel();
            List<ChangeShiftVO> sameDayCells = groupMap.get(changeShiftVO.getAttFileId()).get(rosterInfoModel.getRosterDate());
            DynamicObject[] rosterDys = RosterContext.get().getRosterDys(attFileBoId, rosterInfoModel.getRosterDate());
            // For a plan cell, the stored real record counts as empty when it is missing or its
            // shift id is 0. In that case the stored plan record is the baseline for "shift
            // unchanged".
            boolean isPlanRoster = RosterTypeEnum.PLAN.getValue().equals(rosterInfoModel.getRosterType());
            boolean isOriginEmptyReal = rosterDys[1] == null || WTCDynamicObjectUtils.getBaseDataId(rosterDys[1], "shift") == 0;
            DynamicObject originRosterDy = isOriginEmptyReal ? rosterDys[0] : rosterDys[1];
            if (isPlanRoster) {
                // 计划排班再查询是否有实际排班
                boolean isExistValidRealRoster = sameDayCells.stream().map(ChangeShiftVO::getRosterInfoModel).anyMatch(
                        rim -> RosterTypeEnum.ACTUAL.getValue().equals(rim.getRosterType()) && !rim.isEmptyShift());
                if (isExistValidRealRoster) {
                    continue;
                }
                // 是否有缓存信息, 如果没有数据那么库里数据要么没有要么就一条数据
                RosterInfoModel cachedRim = getRosterInfoModel(cachedDataMap, attFileBoId, changeShiftVO.rosterInfoModel.getRosterDate(),
                        RosterTypeEnum.ACTUAL.getValue());
                // A cached non-empty real edit replaces the plan model as the basis. With no
                // cached real edit, a non-empty stored real roster means the plan change does not
                // touch the date type, so the cell is skipped.
                if (cachedRim != null) {
                    // 更新日期类型的数据使用缓存的排班数据
                    if (!cachedRim.isEmptyShift()) {
                        rosterInfoModel = cachedRim;
                    }
                } else {
                    // 当实际排班有数据时需要计划及实际排班都更新
                    if (!isOriginEmptyReal) {
                        continue;
                    }
                }
            }
            // The date type is only adjusted when the shift actually changes. A cell whose shift
            // id equals the baseline's stored shift is skipped.
            if (originRosterDy != null
                    && rosterInfoModel.getShiftBoId().equals(String.valueOf(WTCDynamicObjectUtils.getBaseDataId(originRosterDy, "shift")))) {
                continue;
            }
            DateTypeAdj dateTypeAdj = RosterContext.get().getDateTypeAdj(attFileBoId, rosterInfoModel.getRosterDate(), false);
            // Cells with no adjustment rule, or with a rule that does not depend on shift
            // off-type, keep their date type.
            if (dateTypeAdj == null || !dateTypeAdj.isNeedShiftOffType()) {
                continue;
            }
            calendar.setTime(rosterInfoModel.getRosterDate());
            // Calendar counts Sunday=1 through Saturday=7, so subtracting 1 and mapping 0 to 7
            // gives Monday=1 through Sunday=7. For example, Sunday gives 1-1=0, which becomes 7,
            // and Wednesday gives 4-1=3.
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            dayOfWeek = dayOfWeek == 0 ? 7 : dayOfWeek;
            long shiftBoId = Long.parseLong(rosterInfoModel.getShiftBoId());
            // A cleared real cell borrows the plan shift. The cached plan edit is used when it
            // differs from the stored real shift, otherwise the stored plan shift is used when it
            // differs from the stored real shift. If neither applies, shiftBoId stays 0.
            if (isEmptyRealRosterInfo(rosterInfoModel)) {
                // 是否有缓存信息
                RosterInfoModel cachedRim = getRosterInfoModel(cachedDataMap, attFileBoId, changeShiftVO.rosterInfoModel.getRosterDate(),
                        RosterTypeEnum.PLAN.getValue());
                if (cachedRim != null && (rosterDys[1] == null || WTCDynamicObjectUtils.getBaseDataId(rosterDys[1], "shift") != Long.parseLong(cachedRim.getShiftBoId()))) {
                    shiftBoId = Long.parseLong(cachedRim.getShiftBoId());
                } else {
                    if (rosterDys[0] != null && (rosterDys[1] == null || WTCDynamicObjectUtils.getBaseDataId(rosterDys[1], "shift") != WTCDynamicObjectUtils.getBaseDataId(rosterDys[0], "shift"))) {
                        shiftBoId = WTCDynamicObjectUtils.getBaseDataId(rosterDys[0], "shift");
                    }
                }
            }
            // Without a shift version valid on that date, the isoff flag is unknown, so the cell
            // keeps its date type.
            DynamicObject shiftHisDy = WTCHisServiceHelper.getCurrVersionDy(shiftHisMap, shiftBoId, rosterInfoModel.getRosterDate());
            if (shiftHisDy == null) {
                continue;
            }
            // The date property is passed as 0L, and only the date type id (item1) of the result
            // is used. It is written to every cell of the same person and date, so the plan and
            // real cells stay in step.
            kd.bos.dataentity.Tuple<Long, Long> dateTypeTuple = dateTypeAdj.adjustDateType(changeShiftVO.getRosterInfoModel().getRosterDate(), dayOfWeek
                    , 0L, changeShiftVO.dateTypeId, shiftHisDy.getBoolean("isoff"));
            if (dateTypeTuple != null) {
                for (ChangeShiftVO shiftVO : sameDayCells) {
                    shiftVO.dateTypeId = dateTypeTuple.item1;
                }
            }
        }
    }

    /**
     * True only for a real-roster cell (type "1") whose shift id is "0", which is how a cleared
     * actual shift is represented.
     */
    public boolean isEmptyRealRosterInfo(RosterInfoModel rosterInfoModel) {
        return "0".equals(rosterInfoModel.getShiftBoId())
                && RosterTypeEnum.ACTUAL.getValue().equals(rosterInfoModel.getRosterType());
    }

    /**
     * 按日期类型调整计划排班和实际排班
     *
     * @param startDate       开始日期
     * @param endDate         结束日期
     * @param attFileBoIds    人员id
     * @param shiftBoIds      班次id
     * @param dateTypeAdjId   调日类型规则id
     * @return 校验结果
     */
    @Deprecated
    public RosterValidateResult rosterDateTypeAdj(Date startDate, Date endDate, List<Long> attFileBoIds, Set<Long> shiftBoIds, long dateTypeAdjId) {
        // Delegates with a null view, which is then passed on to handleRosterAddLogParam.
        return rosterDateTypeAdj(startDate, endDate, attFileBoIds, shiftBoIds, dateTypeAdjId, null);
    }

    /**
     * 按日期类型调整计划排班和实际排班
     *
     * @param startDate     开始日期
     * @param endDate       结束日期
     * @param attFileBoIds  人员id
     * @param shiftBoIds    班次id
     * @param dateTypeAdjId 调日类型规则id
     * @param view          可视化页面
     * @return 校验结果
     */
    public RosterValidateResult rosterDateTypeAdj(Date startDate, Date endDate, List<Long> attFileBoIds, Set<Long> shiftBoIds
            , long dateTypeAdjId, IFormView view) {
        // 排班更改日志
        RosterAddLogParam rosterAddLogParam = RosterLogService.getInstance()
                .genRosterLogAddParam(attFileBoIds, null, startDate, endDate, RosterOpTypeEnum.PERSON_ROSTER_ADJUST_OP);
        // The context is built from the log parameter, so the people and range it loads match
        // those recorded in the log.
        RosterLogService.getInstance().handleRosterAddLogParam(rosterAddLogParam, view);
        RosterContext.init(rosterAddLogParam);
        try {
            DateTypeAdj dateTypeAdj = DateTypeAdjService.getInstance().getDateTypeAdj(dateTypeAdjId);
            Map<Long, Map<Date, DynamicObject[]>> fileRosterDyMap = RosterContext.get().getRosterDyMap();
            // Gathers the shift id of every non-null plan and real record in the context into one
            // set, so a single history query covers every shift the loop below may need.
            Set<Long> queryShiftBoIds = fileRosterDyMap.values().stream().flatMap(map -> map.values().stream())
                    .map(dys -> Arrays.stream(dys).filter(Objects::nonNull)
                            .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "shift"))
                            .collect(Collectors.toSet()))
                    .reduce(new HashSet<>(16), (set1, set2) -> {
                        set1.addAll(set2);
                        return set1;
                    });
            Map<Long, List<DynamicObject>> shiftHisMap = WTCHisServiceHelper.queryHisVersionDyMap("wtbd_shift",
                    queryShiftBoIds, startDate, endDate, "isoff");
            List<DynamicObject> needSaveDys = Lists.newArrayList();
            Calendar calendar = Calendar.getInstance();
            // The context map is checked against startDate and endDate day by day. Entries outside
            // the range and dates with no records are skipped.
            for (Map<Date, DynamicObject[]> rosterDyMap : fileRosterDyMap.values()) {
                for (Map.Entry<Date, DynamicObject[]> rosterDyEntry : rosterDyMap.entrySet()) {
                    DynamicObject[] rosterDys = rosterDyEntry.getValue();
                    if (!WTCDateUtils.betweenDay(rosterDyEntry.getKey(), startDate, endDate) || rosterDys == null) {
                        continue;
                    }
                    // 优先获取实际班次进行判断，如果实际班次为空则使用计划班次
                    matchDateTypeAdj(shiftBoIds, dateTypeAdj, shiftHisMap, needSaveDys, calendar, rosterDyEntry, rosterDys);
                }
            }
            RosterValidateResult rosterValidateResult = RosterValidateService.getInstance().validRosterForAdjust(needSaveDys,
                    rosterAddLogParam);
            // 把无排班数据的人员id也加入到结果中, 方便排班日志查看
            List<Long> exeFileBoIds = needSaveDys.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy,
                    "attfilebase")).collect(Collectors.toList());
            ArrayList<Long> unExeIds = new ArrayList<>(attFileBoIds);
            unExeIds.removeAll(exeFileBoIds);
            RosterLogService.getInstance().addNoDataUnExeFileId2Result(rosterValidateResult, unExeIds);
            // 更新校验成功的排班数据
            TXHandle tx = TX.required();
            try {
                WTCRosterService.saveRosterData(rosterValidateResult.getSuccessList().toArray(new DynamicObject[0]));
                RosterDataService.getInstance().syncRosterDateType(rosterValidateResult.getSuccessList());
            } catch (Exception ex) {
                tx.markRollback();
                LOG.warn("rosterDateTypeAdj.error", ex);
                throw ex;
            } finally {
                tx.close();
            }
            return rosterValidateResult;
        } finally {
            // The outer finally clears the context even when validation or the save throws.
            RosterContext.remove();
        }
    }

    /**
     * 更改实际排班和计划排班的日期类型
     *
     * @param selectCells 更改的排班单元
     * @param dateTypeId  需要更改的日期类型
     * @return 校验结果
     */
    @Deprecated
    public RosterValidateResult changeDateType(List<ChangeShiftVO> selectCells, long dateTypeId) {
        // Delegates with a null view, which is then passed on to handleRosterAddLogParam.
        return changeDateType(selectCells, dateTypeId, null);
    }

    /**
     * 更改实际排班和计划排班的日期类型
     *
     * @param selectCells 更改的排班单元
     * @param dateTypeId  需要更改的日期类型
     * @param view        可视化页面
     * @return 校验结果
     */
    public RosterValidateResult changeDateType(List<ChangeShiftVO> selectCells, long dateTypeId, IFormView view) {
        List<Long> attFileBoIdList = selectCells.stream().map(ChangeShiftVO::getAttFileId)
                .map(Long::parseLong)
                .collect(Collectors.toList());
        Date startDate = selectCells.stream().map(vo -> vo.getRosterInfoModel().getRosterDate()).min(Date::compareTo).orElse(null);
        Date endDate = selectCells.stream().map(vo -> vo.getRosterInfoModel().getRosterDate()).max(Date::compareTo).orElse(null);
        // Empty selection, or cells with no date, fail here before any context is opened.
        if (startDate == null || endDate == null) {
            throw new KDBizException("illegal params for the date of rosterInfoModel.");
        }
        DateType targetDateType = DateTypeService.getInstance().getDateTypeMapByIds(Collections.singletonList(dateTypeId)).get(dateTypeId);
        // Holiday date types are rejected. Only a non-holiday type that exists can be applied
        // directly.
        if (targetDateType == null || targetDateType.getDateAttribute() == DateAttribute.HOLIDAY) {
            throw new KDBizException("illegal params for the selected dateType.");
        }
        // 更新实际和计划排班上的日期类型
        RosterAddLogParam rosterAddLogParam = RosterLogService.getInstance()
                .genRosterLogAddParam(attFileBoIdList, null, startDate, endDate, RosterOpTypeEnum.CELL_ROSTER_ADJUSTDATETYPE_OP);
        RosterLogService.getInstance().handleRosterAddLogParam(rosterAddLogParam, view);
        RosterContext.init(rosterAddLogParam);
        try {
            List<DynamicObject> needChangeRosterDys = new ArrayList<>(selectCells.size());
            MainEntityType rosterDyType = EntityMetadataCache.getDataEntityType("wts_personroster");
            // The key is attFileBoId_yyyy-MM-dd. Several selected cells for one person and day,
            // such as plan and real, are handled once, and both records of that day get the new
            // type.
            Set<String> handledIdDateSet = Sets.newHashSetWithExpectedSize(selectCells.size());
            for (ChangeShiftVO selectCell : selectCells) {
                long attFileBoId = Long.parseLong(selectCell.getAttFileId());
                Date selectDate = selectCell.getRosterInfoModel().getRosterDate();
                String handledIdDate = String.format("%s_%s", attFileBoId, WTCDateUtils.date2Str(selectDate, "yyyy-MM-dd"));
                if (handledIdDateSet.contains(handledIdDate)) {
                    continue;
                }
                DynamicObject[] rosterDys = RosterContext.get().getRosterDys(attFileBoId, selectDate);
                for (DynamicObject rosterDy : rosterDys) {
                    if (rosterDy != null) {
                        // Each stored record is copied without its id into a fresh instance, which
                        // then goes through validation and save.
                        DynamicObject instance = (DynamicObject) rosterDyType.createInstance();
                        HRDynamicObjectUtils.copy(rosterDy, instance, Sets.newHashSet("id"));
                        // Both the reference field and its _id field are set, for the date type
                        // and for the date property.
                        instance.set("datetype", targetDateType.getId());
                        instance.set("datetype_id", targetDateType.getId());
                        instance.set("dateproperty", targetDateType.getDateAttribute().getId());
                        instance.set("dateproperty_id", targetDateType.getDateAttribute().getId());
                        needChangeRosterDys.add(instance);
                    }
                }
                handledIdDateSet.add(handledIdDate);
            }
            RosterValidateResult rosterValidateResult = RosterValidateService.getInstance().validRosterForAdjust(needChangeRosterDys
                    , rosterAddLogParam);
            // Only validated records are saved. The returned result lets the caller report failed
            // cells.
            WTCRosterService.saveRosterData(rosterValidateResult.getSuccessList().toArray(new DynamicObject[0]));
            return rosterValidateResult;
        } finally {
            RosterContext.remove();
        }
    }

    /**
     * 进行调日类型的匹配，匹配成功的排班加入待保存列表
     *
     * @param shiftBoIds    班次id
     * @param dateTypeAdj   调日规则信息
     * @param shiftHisMap   班次历史
     * @param needSaveDys   需要保存的数据
     * @param calendar      日历
     * @param rosterDyEntry 排班数据
     * @param rosterDys     一个人的一天实际和计划排班信息
     */
    private void matchDateTypeAdj(Set<Long> shiftBoIds, DateTypeAdj dateTypeAdj, Map<Long, List<DynamicObject>> shiftHisMap,
                                  List<DynamicObject> needSaveDys, Calendar calendar, Map.Entry<Date, DynamicObject[]> rosterDyEntry,
                                  DynamicObject[] rosterDys) {
        // The real record is preferred, and the plan record is used when the real one is missing
        // or has shift id 0. With neither record the day is skipped.
        DynamicObject rosterDy = rosterDys[1];
        if (rosterDy == null || WTCDynamicObjectUtils.getBaseDataId(rosterDy, "shift") == 0) {
            rosterDy = rosterDys[0];
            if (rosterDy == null) {
                return;
            }
        }
        MainEntityType rosterDyType = EntityMetadataCache.getDataEntityType("wts_personroster");
        long shiftBoId = rosterDy.getLong("shift.id");
        // An empty shiftBoIds set means all shifts qualify. Otherwise only records whose shift is
        // in the set are adjusted. For example, with the set {A}, a record on shift B is left
        // unchanged.
        if (WTCCollections.isEmpty(shiftBoIds) || shiftBoIds.contains(shiftBoId)) {
            DynamicObject shiftHisDy = WTCHisServiceHelper.getCurrVersionDy(shiftHisMap, shiftBoId, rosterDyEntry.getKey());
            if (shiftHisDy == null) {
                return;
            }
            long dateTypeId = rosterDy.getLong("datetype.id");
            long datePropId = rosterDy.getLong("dateproperty.id");
            calendar.setTime(rosterDyEntry.getKey());
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            dayOfWeek = dayOfWeek == 0 ? 7 : dayOfWeek;
            // The rule receives the date, the Monday=1..Sunday=7 weekday, the record's current
            // date property and date type, and the shift's isoff flag for that date. A null result
            // means the rule does not apply.
            kd.bos.dataentity.Tuple<Long, Long> dateTypeTuple = dateTypeAdj.adjustDateType(rosterDyEntry.getKey(), dayOfWeek, datePropId,
                    dateTypeId, shiftHisDy.getBoolean("isoff"));
            if (dateTypeTuple != null) {
                // The adjusted record is a copy without its id, carrying the new date type (item1)
                // and date property (item2).
                DynamicObject instance = (DynamicObject) rosterDyType.createInstance();
                HRDynamicObjectUtils.copy(rosterDy, instance, Sets.newHashSet("id"));
                instance.set("datetype", dateTypeTuple.item1);
                instance.set("datetype_id", dateTypeTuple.item1);
                instance.set("dateproperty", dateTypeTuple.item2);
                instance.set("dateproperty_id", dateTypeTuple.item2);
                // 清空休息类型
                instance.set("holiday", "");
                needSaveDys.add(instance);
            }
        }
    }

    /**
     * 对选中的排班单元锁定或解锁，并返回处理结果
     *
     * @param opType        锁定或解锁
     * @param viewType      视图,借以区分组织或人员
     * @param changeShiftArr 需要操作的行政组织或者人员
     * @param view          页面
     * @return 是否操作成功
     */
    public boolean batchOperate(String opType, String viewType, List<ChangeShiftVO> changeShiftArr, IFormView view) {
        // "5" means lock and "6" means unlock. Any other opType falls through both branches, and
        // the method returns false.
        String operateType = "5".equals(opType) ? "lock" : "unlock";
        if ("tabperson".equals(viewType)) {
            if (StringUtils.equalsAny(opType, "5", "6")) {
                RosterValidateResult rosterValidateResult = this.lockPersonOperate(changeShiftArr, view);
                // A plain success notice is shown only when at least one record saved with no
                // failures or warnings. Otherwise the batch result pop-up is shown, and the return
                // value is true only if something saved. An empty success list, such as when every
                // cell already had the requested lock state, shows the pop-up and returns false.
                if (WTCCollections.isNotEmpty(rosterValidateResult.getSuccessList())
                        && rosterValidateResult.getFailList().isEmpty()
                        && rosterValidateResult.getWarnList().isEmpty()) {
                    // 弹窗提示用户操作成功
                    if ("5".equals(opType)) {
                        view.showSuccessNotification(ResManager.loadKDString("锁定成功。", "RosterBatchOperatePlugin_0", "wtc-wts-formplugin"));
                    } else {
                        view.showSuccessNotification(ResManager.loadKDString("解锁成功。", "RosterBatchOperatePlugin_1", "wtc-wts-formplugin"));
                    }
                    return true;
                } else {
                    view.showForm(RosterLogService.getInstance().getRosterBatchOperateResultPopParams(
                            rosterValidateResult, operateType, RosterConst.NO_IGNORE_MSG_TYPE_SET_FOR_LOCK));
                    // 返回操作批量锁定状态
                    return WTCCollections.isNotEmpty(rosterValidateResult.getSuccessList());
                }
            }
        } else {
            if (StringUtils.equalsAny(opType, "5", "6")) {
                // The org path runs no validation. Every saved org record counts as a success, so
                // this branch always returns true once the save returns.
                List<DynamicObject> orgRosterDys = this.lockOrgOperate(changeShiftArr);
                // 各种整理数据校验结果
                RosterOrgValidateResult rosterValidateResult = new RosterOrgValidateResult();
                Set<Long> adminOrgIdSet = orgRosterDys.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy,
                        "adminorg")).collect(Collectors.toSet());
                rosterValidateResult.setAllDataList(orgRosterDys);
                rosterValidateResult.setSuccessList(orgRosterDys);
                rosterValidateResult.setAdminOrgNameMap(WTCDynamicObjectUtils.queryIdNumberMap("haos_adminorghr",
                        adminOrgIdSet));
                if ("5".equals(opType)) {
                    view.showSuccessNotification(ResManager.loadKDString("锁定成功。", "RosterBatchOperatePlugin_0", "wtc-wts-formplugin"));
                } else {
                    view.showSuccessNotification(ResManager.loadKDString("解锁成功。", "RosterBatchOperatePlugin_1", "wtc-wts-formplugin"));
                }
                return true;
            }
        }
        return false;
    }

    private List<DynamicObject> lockOrgOperate(List<ChangeShiftVO> changeShiftArr) {
        Set<Long> adminOrgIds = changeShiftArr.stream()
                .map(ChangeShiftVO::getAdminOrgId)
                .map(Long::parseLong)
                .collect(Collectors.toSet());
        // The date range comes from the selected cells. Empty input leaves both dates null.
        Date startDate = changeShiftArr.stream().map(ChangeShiftVO::getRosterInfoModel).map(RosterInfoModel::getRosterDate)
                .min(Date::compareTo).orElse(null);
        Date endDate = changeShiftArr.stream().map(ChangeShiftVO::getRosterInfoModel).map(RosterInfoModel::getRosterDate)
                .max(Date::compareTo).orElse(null);
        // 查询已有的行政组织排班数据
        Map<Long, Map<Date, DynamicObject>> adminOrgRosterDyMap = RosterDataService.getInstance()
                .queryOrgRosterData(adminOrgIds, startDate, endDate);
        List<DynamicObject> orgRosterDyList = Lists.newArrayListWithCapacity(changeShiftArr.size());
        for (ChangeShiftVO changeShiftVO : changeShiftArr) {
            // 获取当前用户选择的数据
            Date rosterDate = changeShiftVO.getRosterInfoModel().getRosterDate();
            long adminOrgId = Long.parseLong(changeShiftVO.getAdminOrgId());
            DynamicObject rosterDyFromDB = null;
            Map<Date, DynamicObject> adminOrgRosterMap = adminOrgRosterDyMap.get(adminOrgId);
            if(adminOrgRosterMap != null) {
                rosterDyFromDB = adminOrgRosterMap.get(rosterDate);
            }
            HRBaseServiceHelper helper = new HRBaseServiceHelper("wts_orgroster");
            DynamicObject orgRosterDy = helper.generateEmptyDynamicObject();
            // 数据库没有,需要新增
            if (rosterDyFromDB == null) {
                orgRosterDy.set("rosterdate", rosterDate);
                orgRosterDy.set("adminorg", adminOrgId);
            } else {
                // 数据库有，沿用原数据，但是赋值给一个新的id
                HRDynamicObjectUtils.copy(rosterDyFromDB, orgRosterDy);
                orgRosterDy.set("id", ID.genLongId());
            }
            // The lock flag follows each cell's own opType, so mixed lock and unlock cells are
            // each applied as given.
            orgRosterDy.set("islock", "5".equals(changeShiftVO.opType));
            orgRosterDyList.add(orgRosterDy);
        }
        // 保存，并返回已锁定列表
        RosterDataService.getInstance().saveAdminOrgRoster(orgRosterDyList);
        return orgRosterDyList;
    }

    /**
     * 更改排班锁定状态
     *
     * @param changeShiftArr 更改的锁定排班状态数据
     * @param formView 页面
     * @return 成功或失败结果
     */
    private RosterValidateResult lockPersonOperate(List<ChangeShiftVO> changeShiftArr, IFormView formView) {
        Set<Long> attFileIdSet = changeShiftArr.stream()
                .map(ChangeShiftVO::getAttFileId)
                .map(Long::parseLong)
                .collect(Collectors.toSet());
        Date startDate = changeShiftArr.stream().map(ChangeShiftVO::getRosterInfoModel).map(RosterInfoModel::getRosterDate)
                .min(Date::compareTo).orElse(null);
        Date endDate = changeShiftArr.stream().map(ChangeShiftVO::getRosterInfoModel).map(RosterInfoModel::getRosterDate)
                .max(Date::compareTo).orElse(null);
        // The context loads stored person rosters for all selected people and dates. The finally
        // block below exits it.
        RosterContext.init(attFileIdSet, startDate, endDate);
        try {
            List<DynamicObject> rosterDyList = Lists.newArrayListWithCapacity(changeShiftArr.size());
            for (ChangeShiftVO changeShiftVO : changeShiftArr) {
                // 获取当前用户选择的数据
                String rosterType = changeShiftVO.getRosterInfoModel().getRosterType();
                Date rosterDate = changeShiftVO.getRosterInfoModel().getRosterDate();
                long attFileBoId = Long.parseLong(changeShiftVO.getAttFileId());
                // 查询已有的人员排班信息
                DynamicObject[] rosterDysFromDB = RosterContext.get().getRosterDys(attFileBoId, rosterDate);
                // Actual-type cells read index 1 and all other types read index 0 of the day's
                // records.
                DynamicObject rosterDyFromDB = rosterDysFromDB[RosterTypeEnum.ACTUAL.getValue().equals(rosterType) ? 1 : 0];
                HRBaseServiceHelper helper = new HRBaseServiceHelper("wts_personroster");
                DynamicObject rosterDy = helper.generateEmptyDynamicObject();
                boolean isLock = "5".equals(changeShiftVO.opType);
                // 数据库没有,新建排班并使用计划排班的日期类型等字段
                if (rosterDyFromDB == null) {
                    this.genNewRosterDy(rosterDate, RosterContext.get().getAttFileBoDy(attFileBoId), rosterDysFromDB[0], rosterType, rosterDy);
                } else if (isLock == rosterDyFromDB.getBoolean("islock")) {
                    // 锁定状态未变化，不进行处理
                    continue;
                } else {
                    // 沿用原数据，但是赋值给一个新的id
                    HRDynamicObjectUtils.copy(rosterDyFromDB, rosterDy);
                    rosterDy.set("id", ID.genLongId());
                }
                rosterDy.set("islock", isLock);
                rosterDyList.add(rosterDy);
            }
            // The log operation is taken from the first cell's opType, so a batch is expected to
            // be all lock or all unlock.
            if (!rosterDyList.isEmpty()) {
                // 排班日志缓存数据
                RosterAddLogParam rosterAddLogParam = RosterLogService.getInstance()
                        .genRosterLogAddParam(attFileIdSet, null, startDate, endDate,
                                "5".equals(changeShiftArr.get(0).opType) ? RosterOpTypeEnum.CELL_ROSTER_LOCK_OP : RosterOpTypeEnum.CELL_ROSTER_UNLOCK_OP);
                RosterLogService.getInstance().handleRosterAddLogParam(rosterAddLogParam, formView);
                // 保存
                RosterValidateResult rosterValidateResult = RosterValidateService.getInstance().validateRosters(new ArrayList<>(rosterDyList),
                        rosterAddLogParam);
                WTCRosterService.saveRosterData(rosterValidateResult.getSuccessList().toArray(new DynamicObject[0]));
                return rosterValidateResult;
            } else {
                // With nothing to change, an empty result is returned without writing a log or
                // saving anything.
                return new RosterValidateResult();
            }
        } finally {
            RosterContext.exit();
        }
    }

    /**
     * Fills rosterDy in place with a new id, the person's bo id and attendance person, the roster
     * type and date, plancomplete false and the batch-operation source. Date type, date property,
     * origin fields and holiday are copied only when a plan record exists. Otherwise they stay
     * unset.
     */
    private void genNewRosterDy(Date currDate, DynamicObject attFileBoDy, DynamicObject planRosterDy, String rosterType, DynamicObject rosterDy) {
        rosterDy.set("id", ID.genLongId());
        rosterDy.set("attfilebase", attFileBoDy.getLong("boid"));
        rosterDy.set("attperson", attFileBoDy.getLong("attperson.id"));
        rosterDy.set("rostertype", rosterType);
        rosterDy.set("rosterdate", currDate);
        rosterDy.set("plancomplete", false);
        rosterDy.set("rostersource", RosterSourceEnum.BATCHOP.getCode());
        if (planRosterDy != null) {
            rosterDy.set("holiday", planRosterDy.getString("holiday"));
            rosterDy.set("datetype", WTCDynamicObjectUtils.getBaseDataId(planRosterDy, "datetype"));
            rosterDy.set("dateproperty", WTCDynamicObjectUtils.getBaseDataId(planRosterDy,
                    "dateproperty"));
            rosterDy.set("orgindatetype", WTCDynamicObjectUtils.getBaseDataId(planRosterDy, "orgindatetype"));
            rosterDy.set("orgindateproperty",
                    WTCDynamicObjectUtils.getBaseDataId(planRosterDy, "orgindateproperty"));
        }
    }
}
