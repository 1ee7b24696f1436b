/*
 * Models of the roster board's own controls: RosterPlugin puts the date picker built here into
 * its "initdata" and "updatedata" custom-control data under "datePicker".
 */
package kd.wtc.wts.business.web.roster;

import java.util.Date;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.customcontrol.DatePickerModel;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class RosterControlService {

    private static final RosterControlService INSTANCE = WTCAppContextHelper.getBean(RosterControlService.class);

    public static RosterControlService getInstance() {
        return INSTANCE;
    }

    /** The board's date picker showing the range, as "yyyy-MM-dd" texts. */
    public DatePickerModel setDatePickerModel(Date startDate, Date endDate) {
        return new DatePickerModel(WTCDateUtils.date2Str(startDate, "yyyy-MM-dd"), WTCDateUtils.date2Str(endDate, "yyyy-MM-dd"));
    }
}
