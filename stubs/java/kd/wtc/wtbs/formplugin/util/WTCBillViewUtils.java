/* Stand-in for the suite's bill view helpers: checks a search date range against a bill date-range parameter. */
package kd.wtc.wtbs.formplugin.util;

import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.common.model.bill.BillSystemParamRange;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class WTCBillViewUtils {

    /** (true, null) when [startDate, endDate] lies within today - beforeDays .. today + afterDays, else (false, tip). */
    public static Tuple<Boolean, String> dateCheckSuccess(BillSystemParamRange range, Date startDate, Date endDate) {
        Date today = WTCDateUtils.getZeroDate(new Date());
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        cal.add(Calendar.DATE, -range.getBeforeDays());
        Date min = cal.getTime();
        cal.setTime(today);
        cal.add(Calendar.DATE, range.getAfterDays());
        Date max = cal.getTime();
        if (startDate != null && WTCDateUtils.getZeroDate(startDate).before(min) || endDate != null && WTCDateUtils.getZeroDate(endDate).after(max)) {
            return new Tuple<>(Boolean.FALSE, String.format(ResManager.loadKDString("查询日期范围需在%1$s至%2$s之间。",
                    "WTCBillViewUtils_0", "wtc-wtbs-formplugin"), WTCDateUtils.date2Str(min, "yyyy-MM-dd"), WTCDateUtils.date2Str(max, "yyyy-MM-dd")));
        }
        return new Tuple<>(Boolean.TRUE, null);
    }
}
