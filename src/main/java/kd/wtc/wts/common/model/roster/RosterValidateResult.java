/*
 * 人员排班校验结果：通过的排班行、失败与警告信息、及写入的排班日志。RosterValidateService 生成；
 * 只保存 successList，RosterLogService 据此写日志明细和结果页面。
 */
package kd.wtc.wts.common.model.roster;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class RosterValidateResult {

    private List<DynamicObject> successList = new ArrayList<>();
    private List<FailMsgVo> failList = new ArrayList<>();
    private List<FailMsgVo> warnList = new ArrayList<>();
    /** The wts_rosterlog id, 0 when no log was written. */
    private Long logBillId = 0L;
    /** Files with no roster data to work on (not executed), for the result and log views. */
    private List<Long> unExeFileIds = new ArrayList<>();

    public List<DynamicObject> getSuccessList() {
        return successList;
    }

    public void setSuccessList(List<DynamicObject> successList) {
        this.successList = successList;
    }

    public List<FailMsgVo> getFailList() {
        return failList;
    }

    public void setFailList(List<FailMsgVo> failList) {
        this.failList = failList;
    }

    public List<FailMsgVo> getWarnList() {
        return warnList;
    }

    public void setWarnList(List<FailMsgVo> warnList) {
        this.warnList = warnList;
    }

    public List<Long> getUnExeFileIds() {
        return unExeFileIds;
    }

    public Long getLogBillId() {
        return logBillId;
    }

    public void setLogBillId(Long logBillId) {
        this.logBillId = logBillId;
    }
}
