/*
 * 排班汇总：一天的计划、实际排班人数与时长，按日期排序。
 * RosterService.setRosterShiftMode 按天累加，RosterSearchService 汇总到 RosterSumModel。
 */
package kd.wtc.wts.common.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * The natural order is by rosterDate ascending, so sorting a list of days puts them in date order.
 */
public class RosterSummaryDTO implements Comparable<RosterSummaryDTO> {

    private Date rosterDate;
    /**
     * The counts start at 0 and the times at ZERO, so a day can be accumulated by adding to the
     * current values without null checks.
     */
    private Long planRosterPersonNum = 0L;
    private Long realRosterPersonNum = 0L;
    private BigDecimal planRosterTime = BigDecimal.ZERO;
    private BigDecimal realRosterTime = BigDecimal.ZERO;

    @Override
    public int compareTo(RosterSummaryDTO o) {
        // Handles null before calling Date.compareTo, which would fail on null. A null date sorts
        // before any date: null against 1 Jan gives -1, 1 Jan against null gives 1, and null
        // against null gives 0. So [3 Jan, null, 1 Jan] sorts to [null, 1 Jan, 3 Jan].
        if (rosterDate == null || o.rosterDate == null) {
            return rosterDate == null ? (o.rosterDate == null ? 0 : -1) : 1;
        }
        return rosterDate.compareTo(o.rosterDate);
    }

    public Date getRosterDate() {
        return rosterDate;
    }

    public void setRosterDate(Date rosterDate) {
        this.rosterDate = rosterDate;
    }

    public Long getPlanRosterPersonNum() {
        return planRosterPersonNum;
    }

    public void setPlanRosterPersonNum(Long planRosterPersonNum) {
        this.planRosterPersonNum = planRosterPersonNum;
    }

    public Long getRealRosterPersonNum() {
        return realRosterPersonNum;
    }

    public void setRealRosterPersonNum(Long realRosterPersonNum) {
        this.realRosterPersonNum = realRosterPersonNum;
    }

    public BigDecimal getPlanRosterTime() {
        return planRosterTime;
    }

    public void setPlanRosterTime(BigDecimal planRosterTime) {
        this.planRosterTime = planRosterTime;
    }

    public BigDecimal getRealRosterTime() {
        return realRosterTime;
    }

    public void setRealRosterTime(BigDecimal realRosterTime) {
        this.realRosterTime = realRosterTime;
    }
}
