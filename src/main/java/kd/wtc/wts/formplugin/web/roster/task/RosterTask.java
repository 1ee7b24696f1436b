/*
 * The background roster task. It records itself as a wts_rostertask row (id = the roster log id;
 * the record RosterMainTaskEdit shows) and pages the log parameter's attendance files through the
 * suite's task framework: one shard per page, whose subtask counters RosterDistributeTaskPreHandlerStdImpl
 * fills (saved as a wts_rostersubtask row) and then totals into the task row. Each page runs one
 * RosterSubTask, whose results are added to the log. It returns the task data holding mainTaskId,
 * which the close callback ("taskclosecallback") reads through RosterViewService.showTaskResultPop.
 */
package kd.wtc.wts.formplugin.web.roster.task;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobDispatcher;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.task.WTCDistributeTaskService;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.sharding.WTCShardingTask;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.business.web.roster.log.RosterLogService;
import kd.wtc.wts.business.web.roster.task.RosterTaskService;
import kd.wtc.wts.common.model.roster.log.RosterAddLogParam;
import kd.wtc.wts.common.model.roster.log.RosterTaskResult;

public class RosterTask implements Callable<Map<String, Object>> {

    private static final Log LOG = LogFactory.getLog(RosterTask.class);

    /** 每个子任务处理的考勤档案数 */
    static final int PAGE_SIZE = 100;

    /**
     * Log parameter shared by every page; call puts the source into its map and sets its file list
     * at the end.
     */
    private final RosterAddLogParam rosterLogParam;
    /**
     * Id of the roster log, reused as the wts_rostertask row id and, as a string, as mainTaskId.
     */
    private final long rosterLogId;
    private final String source;
    private final String jobName;

    public RosterTask(RosterAddLogParam rosterLogParam, long rosterLogId, String source, String jobName) {
        this.rosterLogParam = rosterLogParam;
        this.rosterLogId = rosterLogId;
        this.source = source;
        this.jobName = jobName;
    }

    /** 启动后台任务，任务结束后回调 closeCallBack */
    public static void dispatch(RosterAddLogParam rosterLogParam, IFormView view, CloseCallBack closeCallBack, String jobName,
                                long rosterLogId, String source) {
        // Runs call in the background under jobName; view and closeCallBack are handed to
        // JobDispatcher with it.
        JobDispatcher.dispatch(new RosterTask(rosterLogParam, rosterLogId, source, jobName), jobName, view, closeCallBack);
    }

    @Override
    public Map<String, Object> call() {
        String mainTaskId = String.valueOf(rosterLogId);
        // Set before the log is opened and before any page runs, so every RosterSubTask, which
        // gets this same parameter, finds the source under KEY_SOURCE.
        rosterLogParam.getParamMap().put(RosterTaskService.KEY_SOURCE, source);
        RosterLogService.getInstance().beforeBeginRoster(rosterLogParam);
        // A copy taken before the pages run; the shards are subList views of it, and it is put
        // back on the parameter at the end.
        List<Long> allFileIds = new ArrayList<>(rosterLogParam.attFileBaseIds);
        HRBaseServiceHelper taskHelper = new HRBaseServiceHelper("wts_rostertask");
        DynamicObject mainTask = taskHelper.generateEmptyDynamicObject();
        // The task row shares the log's id, so the log id alone finds the task, its subtask rows
        // (taskid) and the returned mainTaskId.
        mainTask.set("id", rosterLogId);
        mainTask.set("name", jobName);
        mainTask.set("createtime", new Date());
        mainTask.set("status", "running");
        // Saved as running before any page runs; it is saved again with the totals at the end.
        taskHelper.saveOne(mainTask);
        // one shard (and subtask) per page, with a detail per file
        Map<Long, Long> personMap = RosterDataService.getInstance().queryAttPersonIds(allFileIds);
        List<WTCShardingTask> shards = new ArrayList<>();
        // Pages of PAGE_SIZE files: 250 files give pages 0–99, 100–199 and 200–249, the last cut
        // short by Math.min; no files give no shard.
        for (int from = 0; from < allFileIds.size(); from += PAGE_SIZE) {
            WTCShardingTask shard = new WTCShardingTask();
            shard.setSubTaskId(ID.genLongId());
            shard.setTaskShardingDetails(allFileIds.subList(from, Math.min(from + PAGE_SIZE, allFileIds.size())).stream()
                    .map(boId -> new RosterShardingDetail(boId, personMap.getOrDefault(boId, 0L))).collect(Collectors.toList()));
            shards.add(shard);
        }
        // The pre-handler fills each subtask's file and person counters when the subtasks are
        // created.
        WTCDistributeTaskService taskService = new WTCDistributeTaskService(new RosterDistributeTaskPreHandlerStdImpl());
        List<WTCSubTaskEntity> subTaskEntities = taskService.createSubTasks(shards);
        HRBaseServiceHelper subTaskHelper = new HRBaseServiceHelper("wts_rostersubtask");
        int succFiles = 0;
        int failFiles = 0;
        for (int i = 0; i < shards.size(); i++) {
            // Relies on createSubTasks returning one entity per shard, in shard order, so index i
            // pairs the two.
            WTCCalSubTaskEntity subTaskEntity = (WTCCalSubTaskEntity) subTaskEntities.get(i);
            DynamicObject subTask = subTaskHelper.generateEmptyDynamicObject();
            subTask.set("id", subTaskEntity.getId());
            subTask.set("taskid", rosterLogId);
            subTask.set("createtime", new Date());
            subTask.set("status", "running");
            subTask.set("totalattfile", subTaskEntity.getTotalAttFile());
            subTask.set("totalattperson", subTaskEntity.getTotalAttPerson());
            subTask.set("runattfile", subTaskEntity.getRunAttFile());
            subTask.set("runattperson", subTaskEntity.getRunAttPerson());
            // Saved as running, with its counters, before the page runs, then saved again below
            // with its end status.
            subTaskHelper.saveOne(subTask);
            // File boids of this page, read back from the shard's details.
            List<Long> pageIds = shards.get(i).getTaskShardingDetails().stream()
                    .map(detail -> ((RosterShardingDetail) detail).getAttFileBoId()).collect(Collectors.toList());
            try {
                // Pages run one after another in this thread; each gets the shard count and its
                // 1-based number, e.g. 2 of 3.
                RosterTaskResult result = new RosterSubTask(mainTaskId, subTaskEntity.getId(), rosterLogId, pageIds, rosterLogParam,
                        shards.size(), i + 1, this).call();
                // Only completed pages add to the file counts returned to the caller.
                succFiles += result.getSuccFileNum();
                failFiles += result.getFailFileNum();
                subTask.set("status", "completed");
            } catch (RuntimeException ex) {
                // A failed page leaves its files unexecuted in the log; the other pages still run.
                LOG.error("RosterTask.subTask.error", ex);
                subTask.set("status", "failed");
            }
            // End time is stamped whether the page completed or failed.
            subTask.set("endtime", new Date());
            subTaskHelper.saveOne(subTask);
        }
        // A task without pages still ends its log.
        RosterLogService.getInstance().endRosterLog(rosterLogId, new Date());
        // Carries the log's date range to statisticsTask.
        WTCTaskRequestStd request = new WTCTaskRequestStd();
        request.setStartDate(rosterLogParam.startDate);
        request.setEndDate(rosterLogParam.endDate);
        // Totals over all subtask entities, their counters included, copied onto the task row
        // below.
        WTCCalTaskEntity totals = taskService.statisticsTask(request, subTaskEntities);
        mainTask.set("totalattfile", totals.getTotalAttFile());
        mainTask.set("runattfile", totals.getRunAttFile());
        mainTask.set("succeedattfile", totals.getSucceedAttFile());
        mainTask.set("failedattfile", totals.getFailedAttFile());
        mainTask.set("notrunattfile", totals.getNotRunAttFile());
        mainTask.set("totalattperson", totals.getTotalAttPerson());
        mainTask.set("runattperson", totals.getRunAttPerson());
        mainTask.set("succeedattperson", totals.getSucceedAttPerson());
        mainTask.set("failedattperson", totals.getFailedAttPerson());
        mainTask.set("notrunattperson", totals.getNotRunAttPerson());
        mainTask.set("calstartdate", totals.getCalStartDate());
        mainTask.set("calenddate", totals.getCalEndDate());
        // Set after every page has run, whether or not some failed; a failed page's state is on
        // its own wts_rostersubtask row.
        mainTask.set("status", "completed");
        taskHelper.saveOne(mainTask);
        // The parameter ends up holding the full file list copied at the start.
        rosterLogParam.attFileBaseIds = allFileIds;
        Map<String, Object> data = new HashMap<>(4);
        // mainTaskId is the log id as a string; the two counts are those summed from the completed
        // pages.
        data.put("mainTaskId", mainTaskId);
        data.put("successFileNum", succFiles);
        data.put("failFileNum", failFiles);
        return data;
    }
}
