/*
 * Stand-in for the suite's date-type adjustment rule (a wtbd_datetypeadj row): on the chosen
 * weekdays a day whose shift is an off shift takes the rule's off date type, any other day its
 * work date type.
 */
package kd.wtc.wtbs.common.model.workschdule.datetypeadj;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.Tuple;

public class DateTypeAdj implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean needShiftOffType;
    /** Monday=1 .. Sunday=7; empty = every day. */
    private final Set<Integer> weekdays;
    private final long offDateTypeId;
    private final long offDatePropId;
    private final long workDateTypeId;
    private final long workDatePropId;

    public DateTypeAdj(boolean needShiftOffType, Set<Integer> weekdays, long offDateTypeId, long offDatePropId,
                       long workDateTypeId, long workDatePropId) {
        this.needShiftOffType = needShiftOffType;
        this.weekdays = weekdays;
        this.offDateTypeId = offDateTypeId;
        this.offDatePropId = offDatePropId;
        this.workDateTypeId = workDateTypeId;
        this.workDatePropId = workDatePropId;
    }

    /** Whether the rule depends on the shift being an off shift. */
    public boolean isNeedShiftOffType() {
        return needShiftOffType;
    }

    /**
     * The new (date type id, date property id) of a day, or null when the rule does not apply to
     * the weekday, has no target for the shift kind, or the day already has the target type.
     */
    public Tuple<Long, Long> adjustDateType(Date date, int dayOfWeek, long datePropId, long dateTypeId, boolean isOff) {
        if (!weekdays.isEmpty() && !weekdays.contains(dayOfWeek)) {
            return null;
        }
        long targetTypeId = isOff ? offDateTypeId : workDateTypeId;
        if (targetTypeId == 0L || targetTypeId == dateTypeId) {
            return null;
        }
        return new Tuple<>(targetTypeId, isOff ? offDatePropId : workDatePropId);
    }
}
