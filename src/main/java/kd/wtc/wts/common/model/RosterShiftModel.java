/*
 * 一个被排班人在日期范围内的计划与实际排班：看板查询、暂存编辑、校验保存、写日志和后台排班任务
 * 之间传递的单位。toArray 为前端格式；看板暂存的编辑以 JSON 存于页面缓存。
 */
package kd.wtc.wts.common.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import com.alibaba.fastjson.annotation.JSONField;

public class RosterShiftModel {

    /**
     * Null when the no-arg constructor is used; toArray then writes null in slot 0 instead of a
     * person array.
     */
    private RosterPersonModel rosterPerson;
    /**
     * Both lists start empty, but the setters can store null, which is why rosterDates and toArray
     * test each list for null.
     */
    private List<RosterInfoModel> planRosterList = new ArrayList<>();
    private List<RosterInfoModel> realRosterList = new ArrayList<>();

    public RosterShiftModel() {
    }

    public RosterShiftModel(RosterPersonModel rosterPerson) {
        this.rosterPerson = rosterPerson;
    }

    /**
     * The earliest date among the plan and actual cells, or null.
     */
    @JSONField(serialize = false)
    public Date getStartDate() {
        // Takes the minimum over plan and actual cells together, so a plan cell on 3 Jan and an
        // actual cell on 1 Jan give 1 Jan. Cells without a date are skipped, and the result is
        // null when no cell has one.
        return rosterDates().min(Date::compareTo).orElse(null);
    }

    /**
     * The latest date among the plan and actual cells, or null.
     */
    @JSONField(serialize = false)
    public Date getEndDate() {
        return rosterDates().max(Date::compareTo).orElse(null);
    }

    /**
     * Builds a new stream on each call because a Stream can be consumed only once; getStartDate
     * and getEndDate each need their own.
     */
    private Stream<Date> rosterDates() {
        Stream<RosterInfoModel> plan = planRosterList == null ? Stream.empty() : planRosterList.stream();
        Stream<RosterInfoModel> real = realRosterList == null ? Stream.empty() : realRosterList.stream();
        return Stream.concat(plan, real).map(RosterInfoModel::getRosterDate).filter(Objects::nonNull);
    }

    /**
     * Client form: [person array, plan cell arrays, actual cell arrays].
     */
    public Object[] toArray() {
        // A null list becomes an empty ArrayList, while a present list becomes an Object[] holding
        // one array per cell; both serialize to a JSON array.
        return new Object[]{rosterPerson == null ? null : rosterPerson.toArray(),
                planRosterList == null ? new ArrayList<>() : planRosterList.stream().map(RosterInfoModel::toArray).toArray(),
                realRosterList == null ? new ArrayList<>() : realRosterList.stream().map(RosterInfoModel::toArray).toArray()};
    }

    public RosterPersonModel getRosterPerson() {
        return rosterPerson;
    }

    public void setRosterPerson(RosterPersonModel rosterPerson) {
        this.rosterPerson = rosterPerson;
    }

    public List<RosterInfoModel> getPlanRosterList() {
        return planRosterList;
    }

    /**
     * Stores the list reference itself, so later changes the caller makes to that list are seen
     * here.
     */
    public void setPlanRosterList(List<RosterInfoModel> planRosterList) {
        this.planRosterList = planRosterList;
    }

    public List<RosterInfoModel> getRealRosterList() {
        return realRosterList;
    }

    public void setRealRosterList(List<RosterInfoModel> realRosterList) {
        this.realRosterList = realRosterList;
    }
}
