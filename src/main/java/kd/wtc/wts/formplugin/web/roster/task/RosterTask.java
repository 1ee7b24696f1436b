/*
 * The background roster task. It records itself as a wts_rostertask row (id = the roster log id;
 * the record RosterMainTaskEdit shows), pages the log parameter's attendance files, runs one
 * RosterSubTask per page (each saved as a wts_rostersubtask row), whose results are added to the
 * log, and returns the task data holding mainTaskId, which the close callback
 * ("taskclosecallback") reads through RosterViewService.showTaskResultPop.
 */
package kd.wtc.wts.formplugin.web.roster.task;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.host.FormHost;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wts.business.web.roster.log.RosterLogService;
import kd.wtc.wts.business.web.roster.task.RosterTaskService;
import kd.wtc.wts.common.model.roster.log.RosterAddLogParam;
import kd.wtc.wts.common.model.roster.log.RosterTaskResult;

/**
 * 批量排班后台任务
 */
public class RosterTask implements Callable<Map<String, Object>> {

    private static final Log LOG = LogFactory.getLog(RosterTask.class);

    /** 每个子任务处理的考勤档案数 */
    static final int PAGE_SIZE = 100;

    private final RosterAddLogParam rosterLogParam;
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
        FormHost.runJob(view, closeCallBack, jobName, new RosterTask(rosterLogParam, rosterLogId, source, jobName));
    }

    @Override
    public Map<String, Object> call() {
        String mainTaskId = String.valueOf(rosterLogId);
        rosterLogParam.getParamMap().put(RosterTaskService.KEY_SOURCE, source);
        RosterLogService.getInstance().beforeBeginRoster(rosterLogParam);
        List<Long> allFileIds = new ArrayList<>(rosterLogParam.attFileBaseIds);
        HRBaseServiceHelper taskHelper = new HRBaseServiceHelper("wts_rostertask");
        DynamicObject mainTask = taskHelper.generateEmptyDynamicObject();
        mainTask.set("id", rosterLogId);
        mainTask.set("name", jobName);
        mainTask.set("createtime", new Date());
        mainTask.set("status", "running");
        taskHelper.saveOne(mainTask);
        int pageNum = (allFileIds.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        HRBaseServiceHelper subTaskHelper = new HRBaseServiceHelper("wts_rostersubtask");
        int succFiles = 0;
        int failFiles = 0;
        for (int currPage = 1; currPage <= pageNum; currPage++) {
            List<Long> pageIds = new ArrayList<>(allFileIds.subList((currPage - 1) * PAGE_SIZE, Math.min(currPage * PAGE_SIZE, allFileIds.size())));
            DynamicObject subTask = subTaskHelper.generateEmptyDynamicObject();
            long subTaskId = ID.genLongId();
            subTask.set("id", subTaskId);
            subTask.set("taskid", rosterLogId);
            subTask.set("createtime", new Date());
            subTask.set("attfilenum", pageIds.size());
            subTask.set("status", "running");
            subTaskHelper.saveOne(subTask);
            try {
                RosterTaskResult result = new RosterSubTask(mainTaskId, subTaskId, rosterLogId, pageIds, rosterLogParam, pageNum, currPage, this).call();
                succFiles += result.getSuccFileNum();
                failFiles += result.getFailFileNum();
                subTask.set("status", "completed");
            } catch (RuntimeException ex) {
                // A failed page leaves its files unexecuted in the log; the other pages still run.
                LOG.error("RosterTask.subTask.error", ex);
                subTask.set("status", "failed");
            }
            subTask.set("endtime", new Date());
            subTaskHelper.saveOne(subTask);
        }
        // A task without pages still ends its log.
        RosterLogService.getInstance().endRosterLog(rosterLogId, new Date());
        mainTask.set("status", "completed");
        taskHelper.saveOne(mainTask);
        rosterLogParam.attFileBaseIds = allFileIds;
        Map<String, Object> data = new HashMap<>(4);
        data.put("mainTaskId", mainTaskId);
        data.put("successFileNum", succFiles);
        data.put("failFileNum", failFiles);
        return data;
    }
}
