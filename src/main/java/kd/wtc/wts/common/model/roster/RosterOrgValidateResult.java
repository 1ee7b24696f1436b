/*
 * 行政组织排班校验结果：通过的 wts_orgroster 行、全部行、失败提示与重叠的单元格。
 * RosterValidateService.validateOrgRoster 生成；BatchRosterViewService 在全部通过或用户确认后
 * 保存通过的行，否则提示失败。
 */
package kd.wtc.wts.common.model.roster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wts.common.model.roster.viewmodel.TimeOverLapVO;

/**
 * Every list starts empty and the map starts empty, so a result where nothing is set reads as no
 * rows, no messages and no overlaps.
 */
public class RosterOrgValidateResult {

    /**
     * successList and allDataList are separate lists, so a row that passed is expected to appear
     * in both.
     */
    private List<DynamicObject> successList = new ArrayList<>();
    private List<DynamicObject> allDataList = new ArrayList<>();
    /** Failure texts, one per failed cell, for the operation result form. */
    private List<String> failMsgList = new ArrayList<>();
    /** Cells whose shift overlaps the previous or next day's shift. */
    private List<TimeOverLapVO> timeOverLaps = new ArrayList<>();
    /** Admin org id -> (number, name). */
    private Map<Long, Tuple<String, String>> adminOrgNameMap = new HashMap<>();

    public List<DynamicObject> getSuccessList() {
        return successList;
    }

    /**
     * Each setter replaces the whole list reference; passing null makes the matching getter return
     * null instead of the empty default.
     */
    public void setSuccessList(List<DynamicObject> successList) {
        this.successList = successList;
    }

    public List<DynamicObject> getAllDataList() {
        return allDataList;
    }

    public void setAllDataList(List<DynamicObject> allDataList) {
        this.allDataList = allDataList;
    }

    public List<String> getFailMsgList() {
        return failMsgList;
    }

    public void setFailMsgList(List<String> failMsgList) {
        this.failMsgList = failMsgList;
    }

    /**
     * Holds TimeOverLapVO cells, whose id here is an admin org id rather than a file boid.
     */
    public List<TimeOverLapVO> getTimeOverLaps() {
        return timeOverLaps;
    }

    public void setTimeOverLaps(List<TimeOverLapVO> timeOverLaps) {
        this.timeOverLaps = timeOverLaps;
    }

    /**
     * The map has a setter but no getter in this class, so it is written through here but never
     * read back through it.
     */
    public void setAdminOrgNameMap(Map<Long, Tuple<String, String>> adminOrgNameMap) {
        this.adminOrgNameMap = adminOrgNameMap;
    }
}
