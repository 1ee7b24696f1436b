/* Stand-in for the suite's preset date types (wtbd_datetype rows by id). */
package kd.wtc.wtbs.common.enums.workschedule;

public enum DateTypeEnum {
    /** The special rest (equivalent) day, which the board may not assign. */
    REST_SPECIAL(1004L);

    private final long id;

    DateTypeEnum(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
