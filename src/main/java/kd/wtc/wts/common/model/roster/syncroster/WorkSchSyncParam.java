/*
 * 从工作日程表同步计划排班的参数：WorkSchSyncRosterPlugin 按表单生成，放入日志参数的 syncParam，
 * 后台排班任务（RosterTaskService）按它生成计划排班。
 */
package kd.wtc.wts.common.model.roster.syncroster;

import java.util.Date;
import java.util.List;

/**
 * A mutable bean whose fields start at Java defaults: dates and lists null, cover and syncAll
 * false, orgId 0.
 */
public class WorkSchSyncParam {

    /**
     * No check ties startDate to endDate, so a range with start after end is stored as given.
     */
    private Date startDate;
    private Date endDate;
    /** Whether existing plan rosters are overwritten. */
    private boolean cover;
    /**
     * orgId is a primitive long, so an unset org reads as 0 rather than null.
     */
    private long orgId;
    private String desc;
    /**
     * selectWorkSchIds and attFileBoIds stay null until set, and their setters store the caller's
     * list reference itself.
     */
    private List<Long> selectWorkSchIds;
    /** Sync the schedules' whole date range. */
    private boolean syncAll;
    /** The attendance files linked to the schedules in the range. */
    private List<Long> attFileBoIds;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public boolean isCover() {
        return cover;
    }

    public void setCover(boolean cover) {
        this.cover = cover;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<Long> getSelectWorkSchIds() {
        return selectWorkSchIds;
    }

    public void setSelectWorkSchIds(List<Long> selectWorkSchIds) {
        this.selectWorkSchIds = selectWorkSchIds;
    }

    /**
     * syncAll has only a setter here; no getter for it exists in this class.
     */
    public void setSyncAll(boolean syncAll) {
        this.syncAll = syncAll;
    }

    public List<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public void setAttFileBoIds(List<Long> attFileBoIds) {
        this.attFileBoIds = attFileBoIds;
    }
}
