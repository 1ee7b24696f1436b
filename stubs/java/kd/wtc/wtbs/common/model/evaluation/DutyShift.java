/* Stand-in for the suite's duty-shift model: one person roster row (file, date, roster type, shift, date type). */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.util.Date;

public class DutyShift implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The roster row id; 0 for a day without a roster. */
    private long id;
    private Long attFileBoId;
    private Date rosterDate;
    /** "0" plan, "1" actual. */
    private String rosterType;
    /** The shift's boid; 0 for none. */
    private long shiftId;
    private long dateTypeId;
    private long datePropertyId;
    /** Holiday ids, comma separated. */
    private String holiday;
    private boolean lock;
    private boolean planComplete;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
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

    public long getShiftId() {
        return shiftId;
    }

    public void setShiftId(long shiftId) {
        this.shiftId = shiftId;
    }

    public long getDateTypeId() {
        return dateTypeId;
    }

    public void setDateTypeId(long dateTypeId) {
        this.dateTypeId = dateTypeId;
    }

    public long getDatePropertyId() {
        return datePropertyId;
    }

    public void setDatePropertyId(long datePropertyId) {
        this.datePropertyId = datePropertyId;
    }

    public String getHoliday() {
        return holiday;
    }

    public void setHoliday(String holiday) {
        this.holiday = holiday;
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
}
