/*
 * 班次时间重叠的单元格，推给前端标红：BatchRosterViewService 以 timeOverlap 事件推送，
 * 行政组织的由 RosterValidateService 生成。
 */
package kd.wtc.wts.common.model.roster.viewmodel;

import java.util.Date;

public class TimeOverLapVO {

    /** The attendance file's boid, or the admin org id in the org view. */
    private String id;
    private Date rosterDate;
    private String rosterType;

    public TimeOverLapVO(String id, Date rosterDate, String rosterType) {
        this.id = id;
        this.rosterDate = rosterDate;
        this.rosterType = rosterType;
    }

    public String getId() {
        return id;
    }

    public Date getRosterDate() {
        return rosterDate;
    }

    public String getRosterType() {
        return rosterType;
    }
}
