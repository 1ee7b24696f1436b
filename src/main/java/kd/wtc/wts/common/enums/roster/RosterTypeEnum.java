/*
 * 排班类型（wts_personroster.rostertype）：计划 "0"，实际 "1"。
 * 按天存放的排班数组中，计划在下标 0，实际在下标 1。
 */
package kd.wtc.wts.common.enums.roster;

public enum RosterTypeEnum {
    /**
     * RosterInfoModel.compareTo orders cells on the same date by this string, so plan "0" sorts
     * before actual "1".
     */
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
