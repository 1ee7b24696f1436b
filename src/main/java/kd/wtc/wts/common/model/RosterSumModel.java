/*
 * 排班汇总：每天的汇总与整个日期范围的合计。RosterSearchService 计算后以 rosterSum 推给前端，
 * 无数据时 RosterPlugin 推一个空汇总。
 */
package kd.wtc.wts.common.model;

import java.math.BigDecimal;
import java.util.List;

public class RosterSumModel {

    /**
     * Has no initializer, so the no-arg constructor leaves it null, while the totals and counts
     * below start at zero.
     */
    private List<RosterSummaryDTO> rosterSummaryList;
    /**
     * The zero defaults make the no-arg constructor produce an empty summary: times ZERO and
     * person counts 0.
     */
    private BigDecimal planRosterSumTime = BigDecimal.ZERO;
    private BigDecimal realRosterSumTime = BigDecimal.ZERO;
    private Long planRosterPersonNum = 0L;
    private Long realRosterPersonNum = 0L;

    public RosterSumModel() {
    }

    /**
     * Every argument is assigned as given, so a null passed here replaces the zero default.
     */
    public RosterSumModel(List<RosterSummaryDTO> rosterSummaryList, BigDecimal planRosterSumTime,
                          BigDecimal realRosterSumTime, Long planRosterPersonNum, Long realRosterPersonNum) {
        this.rosterSummaryList = rosterSummaryList;
        this.planRosterSumTime = planRosterSumTime;
        this.realRosterSumTime = realRosterSumTime;
        this.planRosterPersonNum = planRosterPersonNum;
        this.realRosterPersonNum = realRosterPersonNum;
    }

    public List<RosterSummaryDTO> getRosterSummaryList() {
        return rosterSummaryList;
    }

    public void setRosterSummaryList(List<RosterSummaryDTO> rosterSummaryList) {
        this.rosterSummaryList = rosterSummaryList;
    }

    public BigDecimal getPlanRosterSumTime() {
        return planRosterSumTime;
    }

    public BigDecimal getRealRosterSumTime() {
        return realRosterSumTime;
    }

    /**
     * realRosterSumTime is the only total with a setter; the plan time and both person counts can
     * be set only through the full constructor.
     */
    public void setRealRosterSumTime(BigDecimal realRosterSumTime) {
        this.realRosterSumTime = realRosterSumTime;
    }

    public Long getPlanRosterPersonNum() {
        return planRosterPersonNum;
    }

    public Long getRealRosterPersonNum() {
        return realRosterPersonNum;
    }
}
