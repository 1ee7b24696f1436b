package kd.wtc.wts.common.enums.roster;

/**
 * 排班来源（wts_personroster.rostersource）
 */
public enum RosterSourceEnum {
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
