/* Stand-in for the suite's shift reference day: a shift time counted on the day before, the day itself or the day after. */
package kd.wtc.wtbs.common.model.shift;

public enum RefDateType {
    PRE_DAY("-1", -1), CURRENT_DAY("0", 0), NEXT_DAY("1", 1);

    private final String code;
    private final int dayOffset;

    RefDateType(String code, int dayOffset) {
        this.code = code;
        this.dayOffset = dayOffset;
    }

    /** The type of a referencestartday/referenceendday code; an empty code is the day itself, an unknown one null. */
    public static RefDateType from(String code) {
        if (code == null || code.isEmpty()) {
            return CURRENT_DAY;
        }
        for (RefDateType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }

    /** Seconds from the roster day's midnight for a time of day given in seconds. */
    public int getAdjustSecond(int secondOfDay) {
        return secondOfDay + dayOffset * 86400;
    }
}
