package kd.wtc.wts.common.enums.roster;

import kd.bos.dataentity.resource.ResManager;

/**
 * 排班操作类型：code 为 wts_rosterlog.operatetype 的值，detailCode 为后台排班任务取排班数据的来源
 */
public enum RosterOpTypeEnum {
    BATCH_ROSTER_PERSON("1", "PersonRosterParam", "人员排班", "RosterOpTypeEnum_0"),
    BATCH_ROSTER_ADMINORG("2", "AdminOrgRosterParam", "行政组织排班", "RosterOpTypeEnum_1"),
    SYNC_ROSTER_FROM_WORKSCH("3", "SyncRosterParam", "同步计划排班", "RosterOpTypeEnum_2"),
    CELL_ROSTER_LOCK_OP("4", "PersonRosterParam", "锁定排班", "RosterOpTypeEnum_3"),
    CELL_ROSTER_UNLOCK_OP("5", "PersonRosterParam", "解锁排班", "RosterOpTypeEnum_4"),
    CELL_ROSTER_ADJUSTDATETYPE_OP("6", "PersonRosterParam", "调整日期类型", "RosterOpTypeEnum_5"),
    PERSON_ROSTER_ADJUST_OP("7", "PersonRosterParam", "排班日期类型调整", "RosterOpTypeEnum_6");

    private final String code;
    private final String detailCode;
    private final String name;
    private final String key;

    RosterOpTypeEnum(String code, String detailCode, String name, String key) {
        this.code = code;
        this.detailCode = detailCode;
        this.name = name;
        this.key = key;
    }

    public String getCode() {
        return code;
    }

    public String getDetailCode() {
        return detailCode;
    }

    public String getName() {
        return ResManager.loadKDString(name, key, "wtc-wts-formplugin");
    }
}
