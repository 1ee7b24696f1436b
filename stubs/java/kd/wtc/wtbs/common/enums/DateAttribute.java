/* Stand-in for the suite's date properties: the preset wtbd_dateproperty rows by id. */
package kd.wtc.wtbs.common.enums;

public enum DateAttribute {
    WORKDAY(1L), RESTDAY(2L), HOLIDAY(3L);

    private final long id;

    DateAttribute(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    /** The property of a wtbd_dateproperty id, or null for an unknown one. */
    public static DateAttribute of(long id) {
        for (DateAttribute attribute : values()) {
            if (attribute.id == id) {
                return attribute;
            }
        }
        return null;
    }
}
