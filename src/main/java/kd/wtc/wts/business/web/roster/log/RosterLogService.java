/*
 * 排班日志：日志参数、日志单（wts_rosterlog，分录为每个考勤档案的执行结果）及结果页面参数。
 * 看板保存、批量操作、同步计划排班和后台排班任务都经它写日志；日志 id 即后台任务的主任务 id。
 * addRosterLog 先把全部档案记为未执行，addLogDetail 按页累加成功与失败。
 */
package kd.wtc.wts.business.web.roster.log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.common.enums.roster.RosterBatchOpTypeEnum;
import kd.wtc.wts.common.enums.roster.RosterOpTypeEnum;
import kd.wtc.wts.common.enums.roster.RosterSourceEnum;
import kd.wtc.wts.common.model.RosterAdminOrgModel;
import kd.wtc.wts.common.model.RosterShiftModel;
import kd.wtc.wts.common.model.roster.FailMsgVo;
import kd.wtc.wts.common.model.roster.RosterValidateResult;
import kd.wtc.wts.common.model.roster.log.RosterAddLogParam;
import kd.wtc.wts.common.model.roster.log.RosterTaskResult;
import kd.wtc.wts.common.model.roster.syncroster.WorkSchSyncParam;

public class RosterLogService {

    private static final RosterLogService INS = WTCAppContextHelper.getBean(RosterLogService.class);

    private static final String LOG_ENTITY = "wts_rosterlog";

    /** 日志分录的执行结果 */
    public static final String RESULT_SUCCESS = "1";
    public static final String RESULT_FAIL = "2";
    public static final String RESULT_UNEXE = "3";

    public static RosterLogService getInstance() {
        return INS;
    }

    /**
     * 生成排班日志参数。srcData 为排班来源数据：人员排班模型、行政组织排班模型或同步计划排班参数。
     */
    public RosterAddLogParam genRosterLogAddParam(long orgId, Collection<Long> attFileBoIds, Object srcData, Date startDate,
                                                  Date endDate, RosterOpTypeEnum opType, String desc) {
        RosterAddLogParam param = new RosterAddLogParam();
        param.orgId = orgId;
        // Duplicate file ids are dropped and the first order is kept, so [5, 3, 5] becomes [5, 3].
        // A null collection becomes an empty list, which makes the counts in addRosterLog start at
        // zero.
        param.attFileBaseIds = attFileBoIds == null ? new ArrayList<>(0) : new ArrayList<>(new LinkedHashSet<>(attFileBoIds));
        param.startDate = startDate;
        param.endDate = endDate;
        param.opType = opType;
        param.desc = desc == null ? "" : desc;
        // Both model lists start empty, so later code can iterate them without null checks even
        // when srcData is null or of another type.
        param.rosterShiftModels = new ArrayList<>(0);
        param.rosterAdminOrgModels = new ArrayList<>(0);
        // A WorkSchSyncParam is stored whole. A collection is split by element type, and elements
        // that are neither admin org nor shift models are ignored. Any other srcData leaves all
        // three sources empty.
        if (srcData instanceof WorkSchSyncParam) {
            param.syncParam = (WorkSchSyncParam) srcData;
        } else if (srcData instanceof Collection) {
            for (Object item : (Collection<?>) srcData) {
                if (item instanceof RosterAdminOrgModel) {
                    param.rosterAdminOrgModels.add((RosterAdminOrgModel) item);
                } else if (item instanceof RosterShiftModel) {
                    param.rosterShiftModels.add((RosterShiftModel) item);
                }
            }
        }
        return param;
    }

    /** 单元格操作（锁定、解锁、调整日期类型）的日志参数，组织为当前组织，可由 handleRosterAddLogParam 按页面修正 */
    public RosterAddLogParam genRosterLogAddParam(Collection<Long> attFileBoIds, Object srcData, Date startDate, Date endDate,
                                                  RosterOpTypeEnum opType) {
        // The org is the request context's current org. handleRosterAddLogParam treats exactly
        // that value as unset and may replace it with the page's org.
        return genRosterLogAddParam(RequestContext.get().getOrgId(), attFileBoIds, srcData, startDate, endDate, opType, "");
    }

    /**
     * 按发起页面补充日志参数：权限校验应用（页面的 checkRightAppId）；未指定组织时取页面缓存的
     * search_orgs 的第一个或自定义参数 org。无页面时不处理。
     */
    public void handleRosterAddLogParam(RosterAddLogParam param, IFormView view) {
        if (view == null) {
            return;
        }
        FormShowParameter showParameter = view.getFormShowParameter();
        // checkRightAppId takes precedence over the page's app id. The value goes into paramMap
        // under "currbizappid" only when it is non-empty.
        String appId = HRStringUtils.isNotEmpty(showParameter.getCheckRightAppId()) ? showParameter.getCheckRightAppId() : showParameter.getAppId();
        if (HRStringUtils.isNotEmpty(appId)) {
            param.getParamMap().put("currbizappid", appId);
        }
        String orgIds = view.getPageCache().get("search_orgs");
        Object orgParam = showParameter.getCustomParams().get("org");
        // An org of 0 or equal to the current org counts as not chosen. The cached search_orgs
        // wins over the custom param org, and the first id is taken: a cache holding [101, 102]
        // gives org 101. If neither is present, the org stays as it was. A non-numeric org param
        // makes Long.parseLong throw NumberFormatException.
        if (param.orgId == 0L || param.orgId == RequestContext.get().getOrgId()) {
            if (HRStringUtils.isNotEmpty(orgIds)) {
                // The page cache holds a Base64-serialized List<Long>. The cast is unchecked.
                List<Long> ids = (List<Long>) SerializationUtils.deSerializeFromBase64(orgIds);
                if (ids != null && !ids.isEmpty()) {
                    param.orgId = ids.get(0);
                }
            } else if (orgParam != null && HRStringUtils.isNotEmpty(orgParam.toString())) {
                param.orgId = Long.parseLong(orgParam.toString());
            }
        }
    }

    /** 开始排班前记录排班来源（未指定时按操作类型取） */
    public void beforeBeginRoster(RosterAddLogParam param) {
        // A source already set on the param is kept. Only an empty one is derived from the
        // operation type.
        if (HRStringUtils.isEmpty(param.rosterSource)) {
            param.rosterSource = sourceOf(param.opType).getCode();
        }
    }

    /**
     * A null type and BATCH_ROSTER_PERSON both map to PAGE, admin org batch rostering maps to
     * ORGROSTER, and workschedule sync maps to WORKSCHEDULE. Every other operation type falls to
     * BATCHOP.
     */
    private static RosterSourceEnum sourceOf(RosterOpTypeEnum opType) {
        if (opType == null) {
            return RosterSourceEnum.PAGE;
        }
        switch (opType) {
            case BATCH_ROSTER_PERSON:
                return RosterSourceEnum.PAGE;
            case BATCH_ROSTER_ADMINORG:
                return RosterSourceEnum.ORGROSTER;
            case SYNC_ROSTER_FROM_WORKSCH:
                return RosterSourceEnum.WORKSCHEDULE;
            default:
                return RosterSourceEnum.BATCHOP;
        }
    }

    /**
     * 新增排班日志：全部档案和人员先记为未执行，执行结果由 addLogDetail 累加。
     * isEnd 为 true 表示同步完成的操作，结束时间即开始时间（之后由明细更新）。
     */
    public DynamicObject addRosterLog(RosterAddLogParam param, boolean isEnd) {
        beforeBeginRoster(param);
        HRBaseServiceHelper helper = new HRBaseServiceHelper(LOG_ENTITY);
        DynamicObject log = helper.generateEmptyDynamicObject();
        // The id is generated before saving, so the returned object already carries it for the
        // caller.
        long logId = ID.genLongId();
        List<Long> fileIds = param.attFileBaseIds == null ? new ArrayList<>(0) : param.attFileBaseIds;
        // The person count is the number of distinct person ids among the mapped files. For
        // example, files 1 and 2 of person 9 plus file 3 of person 8 give allrosternum 3 and
        // allrosterpersonnum 2.
        int personNum = new HashSet<>(RosterDataService.getInstance().queryAttPersonIds(fileIds).values()).size();
        Date now = new Date();
        log.set("id", logId);
        log.set("org", param.orgId);
        log.set("operatetype", param.opType == null ? null : param.opType.getCode());
        log.set("startdate", param.startDate);
        log.set("enddate", param.endDate);
        log.set("description", param.desc);
        log.set("creator", RequestContext.get().getCurrUserId());
        log.set("allrosternum", fileIds.size());
        log.set("allrosterpersonnum", personNum);
        // Run, success and fail counters start at zero, and the unexecuted counters start at the
        // full totals. addLogDetail later moves files out of the unexecuted counts.
        log.set("runpersonnum", 0);
        log.set("succrosternum", 0);
        log.set("succrosterpersonnum", 0);
        log.set("failrosternum", 0);
        log.set("failrosterpersonnum", 0);
        log.set("unexerosternum", fileIds.size());
        log.set("unexepersonnum", personNum);
        log.set("taskstarttime", now);
        if (isEnd) {
            log.set("taskendtime", now);
        }
        // The log is saved at once, because addLogDetail and endRosterLog reload it by id.
        helper.saveOne(log);
        return log;
    }

    /**
     * 写入一页（子任务）的执行明细并累加日志的结果数：有失败的档案记为失败，有保存数据的记为成功，
     * 其余（含无排班数据的档案）为未执行。返回本页的结果。
     */
    public RosterTaskResult addLogDetail(long rosterLogId, long subTaskId, List<RosterShiftModel> rosterShiftModels,
                                         RosterValidateResult validateResult, Date endTime, RosterAddLogParam param) {
        // The files of the page are the param's files plus the files of the shift models. The
        // LinkedHashSet removes repeats while keeping order, so each file gets exactly one entry
        // per call.
        Set<Long> fileIds = new LinkedHashSet<>(param.attFileBaseIds == null ? new ArrayList<>(0) : param.attFileBaseIds);
        if (rosterShiftModels != null) {
            rosterShiftModels.forEach(m -> fileIds.add(m.getRosterPerson().getAttFileBaseBoId()));
        }
        Map<Long, List<String>> failMsgMap = new LinkedHashMap<>(16);
        // One file can collect several failure messages, for example one per roster date.
        for (FailMsgVo failMsgVo : RosterDataService.nvl(validateResult.getFailList())) {
            failMsgMap.computeIfAbsent(failMsgVo.getAttFileBaseBoId(), k -> new ArrayList<>()).add(failMsgVo.getMsg());
        }
        Set<Long> savedIds = RosterDataService.nvl(validateResult.getSuccessList()).stream()
                .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfilebase")).collect(Collectors.toSet());
        Map<Long, Long> personMap = RosterDataService.getInstance().queryAttPersonIds(fileIds);
        HRBaseServiceHelper helper = new HRBaseServiceHelper(LOG_ENTITY);
        // The log created by addRosterLog must already exist; a missing log makes the next line
        // fail.
        DynamicObject log = helper.queryOne("id", rosterLogId);
        DynamicObjectCollection entries = log.getDynamicObjectCollection("entryentity");
        RosterTaskResult result = new RosterTaskResult();
        Set<Long> succPersons = new HashSet<>();
        Set<Long> failPersons = new HashSet<>();
        int succFileNum = 0;
        int failFileNum = 0;
        for (Long fileId : fileIds) {
            // Failure outranks success. A file that has a failure message and also a saved row is
            // recorded as failed. A file with neither is unexecuted.
            String status = failMsgMap.containsKey(fileId) ? RESULT_FAIL : savedIds.contains(fileId) ? RESULT_SUCCESS : RESULT_UNEXE;
            // A file without a mapped person is recorded with person 0. That 0 then counts as one
            // person in the person sets.
            Long personId = personMap.getOrDefault(fileId, 0L);
            if (RESULT_FAIL.equals(status)) {
                failFileNum++;
                failPersons.add(personId);
            } else if (RESULT_SUCCESS.equals(status)) {
                succFileNum++;
                succPersons.add(personId);
            }
            // Entries are appended. Entries from earlier pages stay in the log, so one file can
            // appear once per call.
            DynamicObject entry = entries.addNew();
            entry.set("attfilebase", fileId);
            entry.set("attperson", personId);
            entry.set("subtaskid", subTaskId);
            entry.set("resultstatus", status);
            // Null messages are dropped, repeats are removed, and the rest are joined with a
            // full-width semicolon. For example, ["A", null, "A", "B"] becomes "A；B".
            entry.set("message", failMsgMap.containsKey(fileId)
                    ? failMsgMap.get(fileId).stream().filter(Objects::nonNull).distinct().collect(Collectors.joining("；")) : "");
        }
        // A person with a failed file counts as failed.
        succPersons.removeAll(failPersons);
        // The returned result holds only this page's file counts. The totals stay on the log.
        result.setSuccFileNum(succFileNum);
        result.setFailFileNum(failFileNum);
        // 汇总日志表头：成功、失败累加，未执行为其余
        int succFiles = log.getInt("succrosternum") + succFileNum;
        int failFiles = log.getInt("failrosternum") + failFileNum;
        int succPersonNum = log.getInt("succrosterpersonnum") + succPersons.size();
        int failPersonNum = log.getInt("failrosterpersonnum") + failPersons.size();
        log.set("succrosternum", succFiles);
        log.set("failrosternum", failFiles);
        log.set("succrosterpersonnum", succPersonNum);
        log.set("failrosterpersonnum", failPersonNum);
        // The removeAll above works only within one page. A person who succeeds on one page and
        // fails on another is therefore counted in both totals.
        log.set("runpersonnum", succPersonNum + failPersonNum);
        log.set("unexerosternum", Math.max(log.getInt("allrosternum") - succFiles - failFiles, 0));
        log.set("unexepersonnum", Math.max(log.getInt("allrosterpersonnum") - succPersonNum - failPersonNum, 0));
        // Each page overwrites the end time, so the last call's endTime is the one kept.
        log.set("taskendtime", endTime);
        helper.saveOne(log);
        return result;
    }

    /** 后台任务结束：记录日志的结束时间 */
    public void endRosterLog(long logId, Date endTime) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(LOG_ENTITY);
        DynamicObject log = helper.queryOne("id", logId);
        // An id with no log is ignored without error.
        if (log != null) {
            log.set("taskendtime", endTime);
            helper.saveOne(log);
        }
    }

    /** 按 id 查询排班日志（后台任务的主任务 id 即日志 id） */
    public DynamicObject queryLogBillOne(long logId) {
        return new HRBaseServiceHelper(LOG_ENTITY).queryOne("id", new QFilter[]{new QFilter("id", "=", logId)});
    }

    /** 排班结果页面参数：按日志 id 打开 wts_rosteropresult */
    public FormShowParameter getRosterOpResultPopParams(long logId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wts_rosteropresult");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The log id is passed as a string custom param to the modal result form.
        parameter.setCustomParam("logId", String.valueOf(logId));
        return parameter;
    }

    public FormShowParameter getRosterBatchOperateResultPopParams(RosterValidateResult result, String opType) {
        // With no type filter, every failure is counted and shown.
        return getRosterBatchOperateResultPopParams(result, opType, null);
    }

    /**
     * 批量操作（锁定、解锁、补全、调整日期类型）结果页面参数：成功、失败、警告数及提示信息。
     * noIgnoreMsgTypes 不为空时，只展示这些校验类型的失败信息，其余失败不计入。
     */
    public FormShowParameter getRosterBatchOperateResultPopParams(RosterValidateResult result, String opType, Set<String> noIgnoreMsgTypes) {
        // A null noIgnoreMsgTypes keeps all failures. Otherwise only failures whose validate type
        // is in the set are kept, and an empty set drops them all. Dropped failures are left out
        // of failNum and messages.
        List<FailMsgVo> failList = RosterDataService.nvl(result.getFailList()).stream()
                .filter(vo -> noIgnoreMsgTypes == null || noIgnoreMsgTypes.contains(vo.getValidateType()))
                .collect(Collectors.toList());
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wts_rosterbatchopresult");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        RosterBatchOpTypeEnum opTypeEnum = RosterBatchOpTypeEnum.of(opType);
        // An unknown opType is passed through as the raw string, and no caption is set.
        parameter.setCustomParam("opType", opTypeEnum == null ? opType : opTypeEnum.CODE);
        if (opTypeEnum != null) {
            parameter.setCaption(opTypeEnum.getName());
        }
        // The success count is the number of rows in the success list, not the number of distinct
        // files.
        parameter.setCustomParam("successNum", RosterDataService.nvl(result.getSuccessList()).size());
        parameter.setCustomParam("failNum", failList.size());
        parameter.setCustomParam("warnNum", RosterDataService.nvl(result.getWarnList()).size());
        parameter.setCustomParam("unExeFileIds", new ArrayList<>(RosterDataService.nvl(result.getUnExeFileIds())));
        // Failure messages come first, followed by warnings.
        List<FailMsgVo> msgVos = new ArrayList<>(failList);
        msgVos.addAll(RosterDataService.nvl(result.getWarnList()));
        // "number name yyyy-MM-dd message", the file named by its number and name
        Map<Long, Tuple<String, String>> fileMap = new HashMap<>(16);
        // A single query covers every file named in the messages. putIfAbsent keeps the first row
        // when several rows share a boid.
        for (DynamicObject fileDy : new HRBaseServiceHelper("wtp_attfilebase").query("boid,number,name", new QFilter[]{
                new QFilter("boid", "in", msgVos.stream().map(FailMsgVo::getAttFileBaseBoId).distinct().collect(Collectors.toList()))})) {
            fileMap.putIfAbsent(fileDy.getLong("boid"), new Tuple<>(fileDy.getString("number"), fileDy.getString("name")));
        }
        List<String> messages = new ArrayList<>(msgVos.size());
        for (FailMsgVo vo : msgVos) {
            // A file not found falls back to its id as the number and an empty name. A missing
            // roster date leaves an empty field between the spaces.
            Tuple<String, String> file = fileMap.getOrDefault(vo.getAttFileBaseBoId(), new Tuple<>(String.valueOf(vo.getAttFileBaseBoId()), ""));
            messages.add(String.format("%s %s %s %s", file.getKey(), file.getValue(),
                    vo.getRosterDate() == null ? "" : WTCDateUtils.date2Str(vo.getRosterDate(), "yyyy-MM-dd"), vo.getMsg()));
        }
        parameter.setCustomParam("messages", messages);
        return parameter;
    }

    /** 把无排班数据（未执行）的档案加入结果，方便结果和日志查看 */
    public void addNoDataUnExeFileId2Result(RosterValidateResult result, List<Long> unExeFileIds) {
        // A null or empty list changes nothing.
        if (unExeFileIds == null || unExeFileIds.isEmpty()) {
            return;
        }
        for (Long fileId : unExeFileIds) {
            // The contains check keeps the result's list free of duplicates. Each check scans the
            // list.
            if (!result.getUnExeFileIds().contains(fileId)) {
                result.getUnExeFileIds().add(fileId);
            }
        }
    }
}
