/* Stand-in for the suite's date type model (a wtbd_datetype row's id and its date property). */
package kd.wtc.wtbs.common.model.common;

import java.io.Serializable;

import kd.wtc.wtbs.common.enums.DateAttribute;

public class DateType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long id;
    private final DateAttribute dateAttribute;

    public DateType(long id, DateAttribute dateAttribute) {
        this.id = id;
        this.dateAttribute = dateAttribute;
    }

    public long getId() {
        return id;
    }

    public DateAttribute getDateAttribute() {
        return dateAttribute;
    }
}
