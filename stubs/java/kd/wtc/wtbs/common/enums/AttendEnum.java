/* Stand-in for the suite's attendance tags: the preset tag rows (wtp_atttag) by id. */
package kd.wtc.wtbs.common.enums;

public enum AttendEnum {
    ON_JOB(1L);

    private final long id;

    AttendEnum(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
