/*
 * 排班看板常量：RosterImptListPlugin 用日期范围的月数上限，
 * RosterSearchService 用行政组织视图每页的组织数。
 */
package kd.wtc.wts.common.constants;

public interface RosterConstants {

    /**
     * Largest month difference (HRDateTimeUtils.dateDiff "m") between the board's start and end
     * date; messages show it plus one as the allowed number of months.
     */
    int ROSTER_VIEW_MAX_DATE_RANGE = 2;

    /**
     * Admin orgs listed on one page of the org view.
     */
    int PAGE_SIZE_ADMINORG_ROSTER = 100;
}
