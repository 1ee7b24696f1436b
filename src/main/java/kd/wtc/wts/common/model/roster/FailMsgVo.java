/*
 * 排班校验失败（或警告）信息：哪个档案、哪天、哪种排班、哪条校验。RosterValidateService 生成，
 * RosterLogService 写入日志与结果页面，BatchRosterViewService 从中取班次重叠的单元格。
 */
package kd.wtc.wts.common.model.roster;

import java.util.Date;

/**
 * There are no setters, so every value is fixed when the constructor runs.
 */
public class FailMsgVo {

    /**
     * The boxed Long, like the other fields, can be null when the caller passes null.
     */
    private Long attFileBaseBoId;
    private Date rosterDate;
    /** "0" plan, "1" actual. */
    private String rosterType;
    /** RosterValidTypeEnum.getValidType(). */
    private String validateType;
    private String msg;

    /**
     * Stores all five arguments exactly as given and checks none of them.
     */
    public FailMsgVo(Long attFileBaseBoId, Date rosterDate, String rosterType, String validateType, String msg) {
        this.attFileBaseBoId = attFileBaseBoId;
        this.rosterDate = rosterDate;
        this.rosterType = rosterType;
        this.validateType = validateType;
        this.msg = msg;
    }

    public Long getAttFileBaseBoId() {
        return attFileBaseBoId;
    }

    public Date getRosterDate() {
        return rosterDate;
    }

    public String getRosterType() {
        return rosterType;
    }

    public String getValidateType() {
        return validateType;
    }

    public String getMsg() {
        return msg;
    }
}
