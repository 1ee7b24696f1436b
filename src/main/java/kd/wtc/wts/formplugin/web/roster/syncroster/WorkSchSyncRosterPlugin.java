/*
 * Syncs work-schedule assignments into planned roster data. After the submit operation, the user
 * must confirm that existing plan data will be overwritten. On confirmation, a sync parameter is
 * built from the form fields, the parent page's cached org and the schedule ids passed in custom
 * params. The syncplanroster operation then runs on those schedules, a roster log is written, and
 * saving is handed to a background task. That task's close callback either pops up its result or
 * closes the form. A result page that returns "success" passes it on to the parent and closes.
 */
package kd.wtc.wts.formplugin.web.roster.syncroster;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.business.workschedule.WorkScheduleHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.business.web.roster.RosterParamException;
import kd.wtc.wts.business.web.roster.log.RosterLogService;
import kd.wtc.wts.business.web.roster.syncroster.SyncRosterService;
import kd.wtc.wts.common.enums.roster.RosterOpTypeEnum;
import kd.wtc.wts.common.model.roster.log.RosterAddLogParam;
import kd.wtc.wts.common.model.roster.syncroster.WorkSchSyncParam;
import kd.wtc.wts.common.util.RosterSysParamQueryUtil;
import kd.wtc.wts.formplugin.web.roster.service.RosterViewService;

/**
 * 工作日程排班计划中排班
 *
 */
public class WorkSchSyncRosterPlugin extends AbstractFormPlugin {
    private final static Log LOG = LogFactory.getLog(WorkSchSyncRosterPlugin.class);

    /**
     * Field name of the sync-everything checkbox. It is read both when the value changes and when
     * the parameters are built, so the two must stay in step.
     */
    private static final String KEY_SYNCALL = "syncall";

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        // Ticking the box disables the manual range and clears both dates. In that case
        // genSyncParam replaces the dates with the range computed from the selected schedules.
        if (KEY_SYNCALL.equals(evt.getProperty().getName())){
            final boolean syncAll = getModel().getDataEntity().getBoolean(KEY_SYNCALL);
            this.getView().setEnable(!syncAll, "daterangefield");
            if (syncAll){
                getModel().setValue("startdate", null);
                getModel().setValue("enddate", null);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // The confirmation appears only after submit has finished. The sync itself starts from
        // confirmCallBack, which matches the same "submit" callback id.
        if ("submit".equals(afterDoOperationEventArgs.getOperateKey())){
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("submit", this);
            this.getView().showConfirm(ResManager.loadKDString("执行同步操作后现有的计划排班数据将会被覆盖，是否继续？",
                            "WorkSchSyncRosterPlugin_0", "wtc-wts-formplugin", new Object[0]), MessageBoxOptions.OKCancel, confirmCallBackListener);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if ("submit".equals(messageBoxClosedEvent.getCallBackId())){
            // Only Yes proceeds, and cancelling does nothing. A RosterParamException, such as no
            // attendance file linked in the range, is shown as a tip. Other exceptions, including
            // KDBizException from genSyncParam, are not caught here.
            if(MessageBoxResult.Yes == messageBoxClosedEvent.getResult()){
                try{
                    startTask();
                }catch (RosterParamException ex){
                    this.getView().showTipNotification(ex.getMessage());
                    LOG.warn("WorkSchSyncRosterPlugin.param.warn", ex);
                }
            }
        }
    }


    /**
     * The order matters: parameters are built first, so bad input stops everything before the
     * operation runs. Then come the operation, the log, and the background save.
     */
    private void startTask() {
        WorkSchSyncParam syncRosterParam = genSyncParam(getModel().getDataEntity());
        OperateOption option = OperateOption.create();
        String checkRightAppId = getView().getFormShowParameter().getCheckRightAppId();
        // The app id used for permission checks comes from the parent page's show parameter when
        // that view can be found. Otherwise it falls back to this form's own value.
        if (getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId())!=null) {
            checkRightAppId = getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId()).getFormShowParameter().getCheckRightAppId();
        }
        option.setVariableValue("currbizappid",checkRightAppId);
        // A failure here returns before any log record or task is created, so nothing is
        // overwritten.
        final OperationResult operationResult = OperationServiceHelper.executeOperate("syncplanroster", "wtbd_relaworkschedule", syncRosterParam.getSelectWorkSchIds().toArray(new Long[0]), option);
        if(!operationResult.isSuccess()){
            // The success id list is emptied, so the result display reports no record as
            // succeeded.
            operationResult.setSuccessPkIds(new ArrayList<>(0));
            this.getView().showOperationResult(operationResult);
            return;
        }

        final RosterAddLogParam rosterAddLogParam = RosterLogService.getInstance().genRosterLogAddParam(
                syncRosterParam.getOrgId(), syncRosterParam.getAttFileBoIds(), syncRosterParam, syncRosterParam.getStartDate(), syncRosterParam.getEndDate(),
                RosterOpTypeEnum.SYNC_ROSTER_FROM_WORKSCH, syncRosterParam.getDesc());
        if (RosterSysParamQueryUtil.isEnableAloneControlRight()) {
            // With separate control rights enabled, the log parameters carry "false" under the
            // file-version right key.
            rosterAddLogParam.getParamMap().put("wtc_roster_control_file_version_right", "false");
        }
        // This id is matched case-insensitively in closedCallBack when the background task closes.
        final CloseCallBack closeCallBack = new CloseCallBack(this, "taskclosecallback");

        // The log record is created before the task starts and is passed to it, so results can be
        // recorded against this log.
        final DynamicObject rosterLog = RosterLogService.getInstance().addRosterLog(rosterAddLogParam, false);
        String jobName = ResManager.loadKDString("同步计划排班后台任务", "SyncRosterPlugin_01", "wtc-wts-formplugin", new Object[0]);
        // 保存排班数据
        RosterDataService.getInstance().saveRosterDataWithTask(rosterAddLogParam, this.getView(), closeCallBack, jobName,
                rosterLog, RosterOpTypeEnum.SYNC_ROSTER_FROM_WORKSCH.getDetailCode());
    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if ("wts_rosteropresult".equals(closedCallBackEvent.getActionId())) {
            // 关闭结果引导页面回调
            if ("success".equals(closedCallBackEvent.getReturnData())) {
                this.getView().returnDataToParent("success");
                this.getView().close();
            }
        } else if ("taskclosecallback".equalsIgnoreCase(closedCallBackEvent.getActionId())) {
            // Non-null return data means the task produced a result, which RosterViewService shows
            // as a popup. Null return data simply closes this form.
            if(closedCallBackEvent.getReturnData() != null){
                RosterViewService.getInstance().showTaskResultPop(this,closedCallBackEvent);
            }else {
                this.getView().close();
            }
        }
    }

    /**
     * Builds the sync parameter from the form. It throws if schedule ids or dates are missing, or
     * if no attendance file is linked in the range.
     */
    private WorkSchSyncParam genSyncParam(final DynamicObject dataEntity) {
        final Date startDate = dataEntity.getDate("startdate");
        final Date endDate = dataEntity.getDate("enddate");

        final WorkSchSyncParam syncRosterParam = new WorkSchSyncParam();
        syncRosterParam.setStartDate(startDate);
        syncRosterParam.setEndDate(endDate);

        syncRosterParam.setCover(dataEntity.getBoolean("coverradio"));

        // 获取来源页面的当前组织
        final String parentPageId = this.getView().getFormShowParameter().getParentPageId();
        final IFormView parent = this.getView().getViewNoPlugin(parentPageId);
        // The org starts as the service default. It is replaced by the parent page's cached
        // "createOrg" when that value is non-empty. A non-numeric cached value makes
        // Long.parseLong throw NumberFormatException.
        long orgId = RosterDataService.getInstance().getDefaultOrgId();
        if (parent != null) {
            // 获取来源页面缓存的创建组织
            String createOrgId = parent.getPageCache().get("createOrg");
            if (HRStringUtils.isNotEmpty(createOrgId)) {
                orgId =Long.parseLong(createOrgId);
            }
        }
        syncRosterParam.setOrgId(orgId);
        syncRosterParam.setDesc(dataEntity.getString("description"));

        final Map<String, Object> cusMap = this.getView().getFormShowParameter().getCustomParams();
        // The selected schedule ids must arrive in the "ids" custom param as a Base64-serialized
        // list. Without it the sync cannot proceed.
        if (cusMap.get("ids") == null){
            throw new KDBizException("system param exception.");
        }
        List<Long> ids = (List<Long>) SerializationUtils.deSerializeFromBase64(cusMap.get("ids").toString());
        syncRosterParam.setSelectWorkSchIds(ids);

        boolean syncAll = dataEntity.getBoolean(KEY_SYNCALL);
        syncRosterParam.setSyncAll(syncAll);
        // Sync-all overrides any form dates: the tuple key becomes the start and the value becomes
        // the end.
        if (syncAll){
            Tuple<Date, Date> dateRange = SyncRosterService.getInstance().getDateRange(ids);
            syncRosterParam.setStartDate(dateRange.getKey());
            syncRosterParam.setEndDate(dateRange.getValue());
        }

        // This catches an empty manual range when sync-all is off. It also catches a range the
        // service could not compute.
        if (syncRosterParam.getStartDate() == null || syncRosterParam.getEndDate() == null){
            throw new KDBizException("system param exception.");
        }

        // 根据工作日程和日期范围计算出其对应的档案集
        final Map<Long, Long> attFileMap = RosterDataService.getInstance().queryAttPersonIds(
                WorkScheduleHelper.getAttFileIdsOfWsIds(ids, syncRosterParam.getStartDate(), syncRosterParam.getEndDate()));
        // Only the keys of attFileMap are used, as the attendance file ids to roster. An empty map
        // means the schedules have no linked files in the range, so the user gets a readable tip.
        if (attFileMap.keySet().isEmpty()) {
            throw new RosterParamException(ResManager.loadKDString("该日期范围内所选工作日程表未被考勤档案关联，无法执行同步计划排班。", "WorkSchSyncRosterPlugin_1", "wtc-wts-formplugin"));
        } else {
            syncRosterParam.setAttFileBoIds(new ArrayList<>(attFileMap.keySet()));
        }
        return syncRosterParam;
    }
}
