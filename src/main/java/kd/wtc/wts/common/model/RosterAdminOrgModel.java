/*
 * 行政组织排班：一个行政组织在日期范围内的排班。RosterSearchService 为行政组织视图生成，
 * toArray 为前端格式；编辑后经 RosterValidateService 校验保存，再由 RosterTaskService 转为人员排班。
 * delAdminOrgRosterMap 记录清除的单元格。
 */
package kd.wtc.wts.common.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.annotation.JSONField;

public class RosterAdminOrgModel {

    /** The admin org id. */
    private String id;
    private String name;
    /**
     * Only the setter fills this; every constructor leaves it null, and toArray then sends null in
     * slot 2.
     */
    private String orgLongName;
    /**
     * Starts as an empty list, but the setter and constructors may store null; getStartDate,
     * getEndDate and toArray each check for that.
     */
    private List<RosterInfoModel> adminOrgRosterList = new ArrayList<>();
    /** The org's people, when the view lists them. */
    private List<RosterShiftModel> rosterShiftModelList;
    /** Cleared cells: date (yyyy-MM-dd) -> shift boid removed from that day. */
    private Map<String, String> delAdminOrgRosterMap = new HashMap<>();

    /**
     * Keeps the empty list and map defaults; name, orgLongName and rosterShiftModelList stay null.
     */
    public RosterAdminOrgModel() {
    }

    /**
     * Leaves name, orgLongName and rosterShiftModelList null, while delAdminOrgRosterMap keeps its
     * empty default.
     */
    public RosterAdminOrgModel(String id, List<RosterInfoModel> adminOrgRosterList) {
        this.id = id;
        this.adminOrgRosterList = adminOrgRosterList;
    }

    public RosterAdminOrgModel(String id, String name, List<RosterInfoModel> adminOrgRosterList,
                               List<RosterShiftModel> rosterShiftModelList) {
        this.id = id;
        this.name = name;
        this.adminOrgRosterList = adminOrgRosterList;
        this.rosterShiftModelList = rosterShiftModelList;
    }

    /**
     * Earliest non-null rosterDate among the cells; null when the list is null, empty or holds no
     * dates. For example, cells dated 3, 1 and 2 March give 1 March. serialize=false keeps this
     * derived value out of the JSON output.
     */
    @JSONField(serialize = false)
    public Date getStartDate() {
        return adminOrgRosterList == null ? null : adminOrgRosterList.stream().map(RosterInfoModel::getRosterDate)
                .filter(Objects::nonNull).min(Date::compareTo).orElse(null);
    }

    /**
     * Latest date by the same rule; when all cells fall on one day, start and end are equal.
     */
    @JSONField(serialize = false)
    public Date getEndDate() {
        return adminOrgRosterList == null ? null : adminOrgRosterList.stream().map(RosterInfoModel::getRosterDate)
                .filter(Objects::nonNull).max(Date::compareTo).orElse(null);
    }

    /**
     * Client form: [id, name, orgLongName, cell arrays].
     */
    public Object[] toArray() {
        // Each cell becomes its own array through RosterInfoModel.toArray, in list order and not
        // sorted; a null list gives an empty array, not null.
        return new Object[]{id, name, orgLongName, adminOrgRosterList == null ? new Object[0]
                : adminOrgRosterList.stream().map(RosterInfoModel::toArray).toArray()};
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrgLongName() {
        return orgLongName;
    }

    public void setOrgLongName(String orgLongName) {
        this.orgLongName = orgLongName;
    }

    public List<RosterInfoModel> getAdminOrgRosterList() {
        return adminOrgRosterList;
    }

    public void setAdminOrgRosterList(List<RosterInfoModel> adminOrgRosterList) {
        this.adminOrgRosterList = adminOrgRosterList;
    }

    /**
     * Null unless a constructor or the setter supplied it.
     */
    public List<RosterShiftModel> getRosterShiftModelList() {
        return rosterShiftModelList;
    }

    public void setRosterShiftModelList(List<RosterShiftModel> rosterShiftModelList) {
        this.rosterShiftModelList = rosterShiftModelList;
    }

    /**
     * Returns the field itself, so callers that add cleared cells change this model directly; the
     * setter may replace it with null.
     */
    public Map<String, String> getDelAdminOrgRosterMap() {
        return delAdminOrgRosterMap;
    }

    public void setDelAdminOrgRosterMap(Map<String, String> delAdminOrgRosterMap) {
        this.delAdminOrgRosterMap = delAdminOrgRosterMap;
    }
}
