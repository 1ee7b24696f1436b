/*
 * 排班看板单元格操作：一个被改动的单元格及其所属人员或行政组织。
 * RosterPlugin 从前端 changeShift 事件解析，暂存编辑或交 BatchRosterViewService 执行批量操作。
 */
package kd.wtc.wts.common.model.roster.viewmodel;

import com.alibaba.fastjson.annotation.JSONField;

import kd.wtc.wts.common.model.RosterInfoModel;

public class ChangeShiftVO {

    public RosterInfoModel rosterInfoModel;
    /** "tabperson" or "taborg". */
    public String type;
    /** The attendance file's boid (person view). */
    public String attFileId;
    public String attPersonId;
    /** The admin org id (org view). */
    public String adminOrgId;
    /** The cell operation, see RosterButtonPermEnum. */
    public String opType;
    /** Working value of the date-type adjustment, not sent by the client. */
    @JSONField(serialize = false, deserialize = false)
    public long dateTypeId;

    public RosterInfoModel getRosterInfoModel() {
        return rosterInfoModel;
    }

    public String getType() {
        return type;
    }

    public String getAttFileId() {
        return attFileId;
    }

    public String getAdminOrgId() {
        return adminOrgId;
    }

    public String getOpType() {
        return opType;
    }
}
