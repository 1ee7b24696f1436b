/*
 * 排班来源（wts_personroster.rostersource）：RosterLogService 按操作类型选定并写入日志参数，
 * BatchRosterViewService 为批量操作新建的排班写 BATCHOP。
 */
package kd.wtc.wts.common.enums.roster;

public enum RosterSourceEnum {
    /**
     * The code string is the stored value, not ordinal(). The codes are not consecutive: ORGROSTER
     * is "5" although it is the fourth constant.
     */
    PAGE("1"),
    BATCHOP("2"),
    WORKSCHEDULE("4"),
    ORGROSTER("5");

    private final String code;

    RosterSourceEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
