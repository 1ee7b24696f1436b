/*
 * 排班看板传给排班列表（导入、导出）的过滤条件：RosterPlugin 生成，以 JSON 放入自定义参数 filters，
 * RosterListPlugin 与 RosterImptListPlugin 读取。
 */
package kd.wtc.wts.common.model;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class RosterFilterModel {

    /** Serialized column filter on wtp_attfilebase. */
    private String gridDataByFilter;
    /** Serialized quick-search filter on wtp_attfilebase. */
    private String filterParam;
    /** Picked attendance-file boids. */
    private Set<Long> selectPersons;
    /** Picked attendance-file version ids. */
    private List<Long> selectFileVIds;
    /**
     * The date range the board was showing, carried as plain Dates inside the filters JSON.
     */
    private Date startDate;
    private Date endDate;
    /**
     * A primitive, so it reads as false when the JSON omits it.
     */
    private boolean needPlanRoster;

    /**
     * Kept as an already serialized string; this class never parses it, so readers decode it
     * themselves.
     */
    public String getGridDataByFilter() {
        return gridDataByFilter;
    }

    public void setGridDataByFilter(String gridDataByFilter) {
        this.gridDataByFilter = gridDataByFilter;
    }

    public String getFilterParam() {
        return filterParam;
    }

    public void setFilterParam(String filterParam) {
        this.filterParam = filterParam;
    }

    /**
     * A Set, so duplicate boids collapse; it stays null until it is set.
     */
    public Set<Long> getSelectPersons() {
        return selectPersons;
    }

    public void setSelectPersons(Set<Long> selectPersons) {
        this.selectPersons = selectPersons;
    }

    /**
     * A List, unlike selectPersons, so the order and any duplicates are kept as given.
     */
    public List<Long> getSelectFileVIds() {
        return selectFileVIds;
    }

    public void setSelectFileVIds(List<Long> selectFileVIds) {
        this.selectFileVIds = selectFileVIds;
    }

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

    /**
     * Uses the get prefix on a boolean; the JSON property name stays needPlanRoster.
     */
    public boolean getNeedPlanRoster() {
        return needPlanRoster;
    }

    public void setNeedPlanRoster(boolean needPlanRoster) {
        this.needPlanRoster = needPlanRoster;
    }
}
