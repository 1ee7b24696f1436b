/*
 * Shows the details of a roster background task. Before binding, an unsaved record (id 0) shows
 * only flexpanelap. Otherwise the subtasks of the task, ordered by creation time, fill
 * entryentity. Header fields are then copied from the task's roster log: date range, description,
 * file and person counts, start and end times, duration, name and operation type label.
 */
package kd.wtc.wts.formplugin.web.roster.task;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.property.ComboProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wts.business.web.roster.log.RosterLogService;
import kd.wtc.wts.common.constants.roster.RosterKDString;

public class RosterMainTaskEdit extends HRDataBaseEdit {

    private final static Log LOG = LogFactory.getLog(RosterMainTaskEdit.class);

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        long taskId = dataEntity.getLong("id");
        setTaskInfo(taskId);

    }

    private void setTaskInfo(long taskId) {
        // An id of 0 means the record has not been saved yet, so there is no task to display.
        boolean isExistTask = taskId != 0;
        getView().setVisible(isExistTask,"conentpanel","titleapanel");
        getView().setVisible(!isExistTask, "flexpanelap");
        if (taskId == 0){
            // 不处理
            return;
        }
        // Loads only subtask ids whose taskid matches, ordered by createtime. The grid therefore
        // lists subtasks in the order they were created.
        DynamicObject[] subTaskDys = new HRBaseServiceHelper("wts_rostersubtask").query("id", new QFilter[]{new QFilter("taskid", "=", taskId)},"createtime");
        TableValueSetter tableValueSetter = new TableValueSetter();
        tableValueSetter.addField("subtask");
        for (DynamicObject subTask : subTaskDys) {
            tableValueSetter.addRow(subTask.getLong("id"));
        }

        // The cast requires the model to be an AbstractFormDataModel. Old rows are deleted first
        // so rebinding does not duplicate them. The batch insert runs between beginInit and
        // endInit, and updateView then refreshes the grid.
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        //首先清空分录
        model.deleteEntryData("entryentity");
        //开始初始化
        model.beginInit();
        //根据参数构造多行数据
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
        //结束初始化
        model.endInit();
        //更新视图
        this.getView().updateView("entryentity");

        // The log is fetched by the task id, and a matching log is assumed to exist.
        DynamicObject rosterLogDy = RosterLogService.getInstance().queryLogBillOne(taskId);
        // 填充表头内容
        this.getModel().setValue("calstartdate",rosterLogDy.get("startdate") );
        this.getModel().setValue("calenddate",rosterLogDy.get("enddate") );
        this.getModel().setValue("taskdesc",rosterLogDy.get("description") );
        int allFileNum = rosterLogDy.getInt("allrosternum");
        int allPersonNum = rosterLogDy.getInt("allrosterpersonnum");
        int successFileNum = rosterLogDy.getInt("succrosternum");
        int successPersonNum = rosterLogDy.getInt("succrosterpersonnum");
        int failFileNum = rosterLogDy.getInt("failrosternum");
        int failPersonNum = rosterLogDy.getInt("failrosterpersonnum");
        int unExeFileNum = rosterLogDy.getInt("unexerosternum");
        int unExePersonNum = rosterLogDy.getInt("unexepersonnum");
        this.getModel().setValue("totalattperson",allPersonNum );
        this.getModel().setValue("totalattfile",allFileNum );
        this.getModel().setValue("succeedattperson",successPersonNum );
        this.getModel().setValue("succeedattfile",successFileNum );
        this.getModel().setValue("failedattperson",failPersonNum );
        this.getModel().setValue("failedattfile",failFileNum );
        this.getModel().setValue("notrunattperson",unExePersonNum );
        this.getModel().setValue("notrunattfile",unExeFileNum );
        // Run counts are derived as total minus not-run, floored at zero. For example, 10 files
        // with 4 not run shows 6. If not-run were 12, it would show 0.
        this.getModel().setValue("runattperson",Math.max(allPersonNum-unExePersonNum,0));
        this.getModel().setValue("runattfile",Math.max(allFileNum-unExeFileNum,0));
        Date startTime = rosterLogDy.getDate("taskstarttime");
        Date endTime = rosterLogDy.getDate("taskendtime");
        this.getModel().setValue("startdate",startTime);
        this.getModel().setValue("enddate",endTime);
        // Duration is the difference in milliseconds, set only when both times exist. For example,
        // a start at 10:00:00 and an end at 10:00:05 gives 5000.
        if(startTime!= null&& endTime!= null){
            this.getModel().setValue("timecost",endTime.getTime()- startTime.getTime());
        }
        this.getModel().setValue("name", RosterKDString.NAME_ROSTER_TASK.loadKDString());
        ComboProp operateTypeProp = (ComboProp) rosterLogDy.getDataEntityType().getProperties().get("operatetype");
        // Shows the display item of the combo that matches the log's stored operatetype value.
        this.getModel().setValue("category",operateTypeProp.getItemByName((String) operateTypeProp.getValue(rosterLogDy)));

    }
}
