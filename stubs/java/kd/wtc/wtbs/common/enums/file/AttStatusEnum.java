/* Stand-in for the suite's attendance status of a tag (wtp_atttag.attendstatus). */
package kd.wtc.wtbs.common.enums.file;

public enum AttStatusEnum {
    ATT_NORMAL("1");

    private final String code;

    AttStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
