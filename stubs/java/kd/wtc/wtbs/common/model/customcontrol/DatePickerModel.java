/* Stand-in for the suite's date-picker model sent to the board's custom control. */
package kd.wtc.wtbs.common.model.customcontrol;

import java.io.Serializable;

public class DatePickerModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String startDate;
    private final String endDate;

    public DatePickerModel(String startDate, String endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
