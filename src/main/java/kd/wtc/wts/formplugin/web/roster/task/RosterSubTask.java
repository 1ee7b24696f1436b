/*
 * Runs one page of a batch roster background job as a Callable. call binds the log parameters to
 * RosterContext, then builds roster shift models for this page's attendance files. Those models
 * are converted to roster records and validated, and the valid ones are saved in a transaction.
 * Finally a log detail for this subtask is appended and its result returned. The context is
 * removed in finally, so it never outlives the call, even on failure.
 */
package kd.wtc.wts.formplugin.web.roster.task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.web.WTCRosterService;
import kd.wtc.wts.business.web.roster.RosterContext;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.business.web.roster.RosterValidateService;
import kd.wtc.wts.business.web.roster.log.RosterLogService;
import kd.wtc.wts.business.web.roster.task.RosterTaskService;
import kd.wtc.wts.common.model.RosterShiftModel;
import kd.wtc.wts.common.model.roster.RosterValidateResult;
import kd.wtc.wts.common.model.roster.log.RosterAddLogParam;
import kd.wtc.wts.common.model.roster.log.RosterTaskResult;

/**
 * 批量排班后台任务子任务
 *
 */
public class RosterSubTask implements Callable<RosterTaskResult> {
    private final static Log LOG = LogFactory.getLog(RosterSubTask.class);

    private String mainTaskId;
    private long rosterLogId;
    private List<Long> attFileBoIds;
    private RosterAddLogParam rosterLogParam;
    /**
     * pageNum and currPage are used only in log messages, to identify this page within the batch.
     */
    private int pageNum;
    private int currPage;
    private long subTaskId;

    private RosterTask mainTask;

    public RosterSubTask(final String mainTaskId, long subTaskId, final long rosterLogId, final List<Long> attFileBoIds,
                         final RosterAddLogParam rosterLogParam,final int pageNum, int currPage, RosterTask mainTask){
        this.mainTaskId = mainTaskId;
        this.rosterLogId = rosterLogId;
        this.attFileBoIds = attFileBoIds;
        this.rosterLogParam = rosterLogParam;
        // This page's file ids are written into the parameter object itself. Code that reads
        // rosterLogParam during this call therefore sees this page's files.
        this.rosterLogParam.attFileBaseIds = attFileBoIds;
        this.pageNum = pageNum;
        this.currPage = currPage;
        this.mainTask = mainTask;
        this.subTaskId = subTaskId;
    }

    @Override
    public RosterTaskResult call(){
        try{
            RosterContext.init(this.rosterLogParam);
            return executeSubTask();
        }catch (Exception ex){
            // The exception is logged and rethrown, so the caller that runs this task sees the
            // failure.
            LOG.info("RosterSubTask.execute.error", ex);
            throw ex;
        }finally {
            RosterContext.remove();
        }
    }

    private RosterTaskResult executeSubTask(){

        LOG.info("rosterValidateService.subTask.start.currentPage:{}, pageNum:{},mainTaskId:{},startTime:{},logId:{}",this.currPage,this.pageNum,this.mainTaskId,System.currentTimeMillis(),this.rosterLogId);
        // 生成每批次的排版模型数据
        final List<RosterShiftModel> currPageDataList = RosterTaskService.getInstance().getRosterShiftModels(this.rosterLogParam,new ArrayList<>(this.attFileBoIds));
        // 校验结果，保存排班数据
        final RosterValidateResult rosterValidateResult = saveRosterData(currPageDataList);
        // 插入本次日志分录
        final RosterTaskResult rosterTaskResult = RosterLogService.getInstance().addLogDetail(this.rosterLogId, subTaskId, currPageDataList, rosterValidateResult, new Date(),rosterLogParam);
        LOG.info("rosterValidateService.subTask.end:{}",System.currentTimeMillis());
        return rosterTaskResult;
    }

    /**
     * 校验并保存排班数据
     */
    private RosterValidateResult saveRosterData(final List<RosterShiftModel> currPageDataList) {
        // Preparation, conversion and validation happen before the transaction opens. Only the
        // save and its before and after hooks run inside it.
        RosterDataService.getInstance().beforeValidateData(currPageDataList);
        // 将排班模型转换为单据dy数据
        final List<DynamicObject> rosterList = RosterDataService.getInstance().convertRosterModel2Dys(currPageDataList);
        // 处理排班的数据和保存的数据
        RosterDataService.getInstance().afterGenRosterData(rosterLogParam, rosterList);
        // 数据校验
        final RosterValidateService rosterValidateService = RosterValidateService.getInstance();
        // mainTaskId must be a numeric string, or Long.parseLong throws before anything is saved.
        final RosterValidateResult rosterValidateResult = rosterValidateService.validRosterDy(rosterList, rosterLogParam.startDate, rosterLogParam.endDate, rosterLogParam, Long.parseLong(mainTaskId));
        // The before-save hook, the save and the after-save hook share this transaction. Any
        // exception marks it for rollback and is rethrown, and the handle is always closed in
        // finally.
        TXHandle txHandle = TX.required();
        try {
            // With no valid records, nothing is saved. The validation result, including its
            // failures, is still returned for logging.
            if (rosterValidateResult.getSuccessList() != null && !rosterValidateResult.getSuccessList().isEmpty()) {
                final DynamicObject[] saveRosterDys = rosterValidateResult.getSuccessList().toArray(new DynamicObject[0]);
                // 前处理
                RosterDataService.getInstance().beforeSaveRosterData(rosterValidateResult, rosterLogParam);
                LOG.info("rosterDataService.saveDataSize:{}", rosterValidateResult.getSuccessList().size());
                WTCRosterService.saveRosterData(saveRosterDys);
                // 后处理结果
                RosterDataService.getInstance().afterSaveRosterData(rosterValidateResult, rosterLogParam);
            }
        }catch (Exception ex) {
            LOG.info("RosterSubTask.execute.save.error", ex);
            txHandle.markRollback();
            throw ex;
        }finally {
            txHandle.close();
        }
        return rosterValidateResult;
    }
}
