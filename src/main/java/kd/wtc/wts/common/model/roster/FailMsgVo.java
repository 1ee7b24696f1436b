package kd.wtc.wts.common.model.roster;

import java.util.Date;

/**
 * 排班校验失败（或警告）信息：哪个档案、哪天、哪种排班、哪条校验
 */
public class FailMsgVo {

    private Long attFileBaseBoId;
    private Long attPersonId;
    private Date rosterDate;
    /** "0" plan, "1" actual. */
    private String rosterType;
    /** RosterValidTypeEnum.getValidType(). */
    private String validateType;
    private String msg;

    public FailMsgVo() {
    }

    public FailMsgVo(Long attFileBaseBoId, Long attPersonId, Date rosterDate, String rosterType, String validateType,
                     String msg) {
        this.attFileBaseBoId = attFileBaseBoId;
        this.attPersonId = attPersonId;
        this.rosterDate = rosterDate;
        this.rosterType = rosterType;
        this.validateType = validateType;
        this.msg = msg;
    }

    public Long getAttFileBaseBoId() {
        return attFileBaseBoId;
    }

    public void setAttFileBaseBoId(Long attFileBaseBoId) {
        this.attFileBaseBoId = attFileBaseBoId;
    }

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public Date getRosterDate() {
        return rosterDate;
    }

    public void setRosterDate(Date rosterDate) {
        this.rosterDate = rosterDate;
    }

    public String getRosterType() {
        return rosterType;
    }

    public void setRosterType(String rosterType) {
        this.rosterType = rosterType;
    }

    public String getValidateType() {
        return validateType;
    }

    public void setValidateType(String validateType) {
        this.validateType = validateType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
