/*
 * 排班操作类型：code 为 wts_rosterlog.operatetype 的值，detailCode 为后台排班任务（RosterTaskService）
 * 取排班数据的来源。发起排班的页面和服务经 RosterLogService 放入日志参数，排班来源也由它决定。
 */
package kd.wtc.wts.common.enums.roster;

public enum RosterOpTypeEnum {
    /**
     * Every person and cell operation shares PersonRosterParam as its detail code, while the
     * admin-org batch and the schedule sync each have their own.
     */
    BATCH_ROSTER_PERSON("1", "PersonRosterParam"),
    BATCH_ROSTER_ADMINORG("2", "AdminOrgRosterParam"),
    SYNC_ROSTER_FROM_WORKSCH("3", "SyncRosterParam"),
    CELL_ROSTER_LOCK_OP("4", "PersonRosterParam"),
    CELL_ROSTER_UNLOCK_OP("5", "PersonRosterParam"),
    CELL_ROSTER_ADJUSTDATETYPE_OP("6", "PersonRosterParam"),
    PERSON_ROSTER_ADJUST_OP("7", "PersonRosterParam");

    private final String code;
    private final String detailCode;

    RosterOpTypeEnum(String code, String detailCode) {
        this.code = code;
        this.detailCode = detailCode;
    }

    public String getCode() {
        return code;
    }

    /**
     * Several constants return the same detail code, so it cannot identify the operation; use
     * getCode for that.
     */
    public String getDetailCode() {
        return detailCode;
    }
}
