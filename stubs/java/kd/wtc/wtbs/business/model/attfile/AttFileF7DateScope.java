/* Stand-in for the suite's date scope of the attendance-file picker: versions valid in [startDate, endDate], passed to the picker as JSON. */
package kd.wtc.wtbs.business.model.attfile;

import java.io.Serializable;
import java.util.Date;

public class AttFileF7DateScope implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Date startDate;
    private final Date endDate;
    /** True: a version overlapping the range qualifies; false: it must cover the whole range. */
    private final boolean intersect;

    public AttFileF7DateScope(Date startDate, Date endDate, boolean intersect) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.intersect = intersect;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public boolean isIntersect() {
        return intersect;
    }
}
