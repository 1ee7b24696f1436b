/*
 * 排班单元格：一个人员（或行政组织）一天的计划或实际排班，按日期排序。
 * 前端以 JSON 传来（见 ChangeShiftVO），toArray 为推给前端的数组，顺序不可改；
 * shiftBoId 为 "0" 表示无班次。
 */
package kd.wtc.wts.common.model;

import java.math.BigDecimal;
import java.util.Date;

import com.alibaba.fastjson.annotation.JSONField;

import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class RosterInfoModel implements Comparable<RosterInfoModel> {

    /** The roster row id, "0" or null for a day without a row. */
    private String id;
    private String boId;
    private Date rosterDate;
    private String rosterDateStr;
    /** "0" plan, "1" actual (RosterTypeEnum). */
    private String rosterType;
    /** The shift version id valid on the day. */
    private String shiftId;
    /** The shift's boid, "0" for no shift. */
    private String shiftBoId = "0";
    private BigDecimal shiftTime;
    private boolean hasRoster;
    private boolean lock;
    private boolean planComplete;
    private boolean frozen;
    private boolean noPower;
    private boolean ineffectiveDate;
    private boolean stopAtt;
    /** Disable codes, comma separated: 1 extension validation, 2 pending shift swap. */
    private String disable;
    /** The wtbd_datetype id. */
    private Long dateType;
    private DateAttribute dateAttribute;
    /** Holiday ids, comma separated. */
    private String holiday;
    private String holidayName;
    private Long originDateType;
    private Long originDateProp;
    /** Set by the board when the user edited the cell. */
    private boolean addOrMod;
    /** Set by the save path for cells being saved now. */
    private boolean changing;

    public RosterInfoModel() {
    }

    public RosterInfoModel(String rosterType) {
        this.rosterType = rosterType;
    }

    /**
     * A cell is saved when it was edited or holds a roster or a shift.
     */
    @JSONField(serialize = false)
    public boolean isNeedSave() {
        return addOrMod || hasRoster || !isEmptyShift();
    }

    @JSONField(serialize = false)
    public boolean isEmptyShift() {
        return shiftBoId == null || shiftBoId.isEmpty() || "0".equals(shiftBoId);
    }

    @Override
    public int compareTo(RosterInfoModel o) {
        if (rosterDate == null || o.rosterDate == null) {
            return rosterDate == null ? (o.rosterDate == null ? 0 : -1) : 1;
        }
        int cmp = rosterDate.compareTo(o.rosterDate);
        return cmp != 0 || rosterType == null || o.rosterType == null ? cmp : rosterType.compareTo(o.rosterType);
    }

    /**
     * Client form: [rosterDateStr, rosterType, shiftId, shiftBoId, id, lock, noPower,
     * ineffectiveDate, stopAtt, disable, dateType, dateAttribute id, holiday, holidayName, frozen,
     * planComplete, hasRoster, shiftTime].
     */
    public Object[] toArray() {
        return new Object[]{getRosterDateStr(), rosterType, shiftId, shiftBoId, id, lock, noPower, ineffectiveDate, stopAtt,
                disable, dateType == null ? null : String.valueOf(dateType),
                dateAttribute == null ? null : String.valueOf(dateAttribute.getId()), holiday, holidayName, frozen,
                planComplete, hasRoster, shiftTime};
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBoId() {
        return boId;
    }

    public void setBoId(String boId) {
        this.boId = boId;
    }

    public Date getRosterDate() {
        return rosterDate;
    }

    public void setRosterDate(Date rosterDate) {
        this.rosterDate = rosterDate;
    }

    /**
     * The date as yyyy-MM-dd; derived from rosterDate when the client did not send it.
     */
    public String getRosterDateStr() {
        if (rosterDateStr == null && rosterDate != null) {
            return WTCDateUtils.date2Str(rosterDate, "yyyy-MM-dd");
        }
        return rosterDateStr;
    }

    public void setRosterDateStr(String rosterDateStr) {
        this.rosterDateStr = rosterDateStr;
    }

    public String getRosterType() {
        return rosterType;
    }

    public void setRosterType(String rosterType) {
        this.rosterType = rosterType;
    }

    public String getShiftId() {
        return shiftId;
    }

    public void setShiftId(String shiftId) {
        this.shiftId = shiftId;
    }

    public String getShiftBoId() {
        return shiftBoId;
    }

    public void setShiftBoId(String shiftBoId) {
        this.shiftBoId = shiftBoId;
    }

    public BigDecimal getShiftTime() {
        return shiftTime;
    }

    public void setShiftTime(BigDecimal shiftTime) {
        this.shiftTime = shiftTime;
    }

    public boolean getHasRoster() {
        return hasRoster;
    }

    public void setHasRoster(boolean hasRoster) {
        this.hasRoster = hasRoster;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public boolean isPlanComplete() {
        return planComplete;
    }

    public void setPlanComplete(boolean planComplete) {
        this.planComplete = planComplete;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public boolean isNoPower() {
        return noPower;
    }

    public void setNoPower(boolean noPower) {
        this.noPower = noPower;
    }

    public boolean isIneffectiveDate() {
        return ineffectiveDate;
    }

    public void setIneffectiveDate(boolean ineffectiveDate) {
        this.ineffectiveDate = ineffectiveDate;
    }

    public boolean isStopAtt() {
        return stopAtt;
    }

    public void setStopAtt(boolean stopAtt) {
        this.stopAtt = stopAtt;
    }

    public String getDisable() {
        return disable;
    }

    public void setDisable(String disable) {
        this.disable = disable;
    }

    public Long getDateType() {
        return dateType;
    }

    @JSONField(name = "dateType")
    public void setDateTypeId(Long dateType) {
        this.dateType = dateType;
    }

    /**
     * Takes the id of the date type; its date property is set apart through setDateAttribute.
     */
    @JSONField(deserialize = false)
    public void setDateType(DateType dateType) {
        this.dateType = dateType == null ? null : dateType.getId();
    }

    public DateAttribute getDateAttribute() {
        return dateAttribute;
    }

    public void setDateAttribute(DateAttribute dateAttribute) {
        this.dateAttribute = dateAttribute;
    }

    public String getHoliday() {
        return holiday;
    }

    public void setHoliday(String holiday) {
        this.holiday = holiday;
    }

    public String getHolidayName() {
        return holidayName;
    }

    public void setHolidayName(String holidayName) {
        this.holidayName = holidayName;
    }

    public Long getOriginDateType() {
        return originDateType;
    }

    public void setOriginDateType(Long originDateType) {
        this.originDateType = originDateType;
    }

    public Long getOriginDateProp() {
        return originDateProp;
    }

    public void setOriginDateProp(Long originDateProp) {
        this.originDateProp = originDateProp;
    }

    public boolean isAddOrMod() {
        return addOrMod;
    }

    public void setAddOrMod(boolean addOrMod) {
        this.addOrMod = addOrMod;
    }

    public boolean isChanging() {
        return changing;
    }

    public void setChanging(boolean changing) {
        this.changing = changing;
    }
}
