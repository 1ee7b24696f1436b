package kd.wtc.wts.common.enums.roster;

/**
 * 排班类型（wts_personroster.rostertype）
 */
public enum RosterTypeEnum {
    PLAN("0"),
    ACTUAL("1");

    private final String value;

    RosterTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
