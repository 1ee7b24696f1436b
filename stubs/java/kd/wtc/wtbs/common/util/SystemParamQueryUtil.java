/* Stand-in for the suite's system-parameter queries: a bill date range from the host parameter "bill.range.<name>". */
package kd.wtc.wtbs.common.util;

import com.alibaba.fastjson.JSON;

import kd.bos.host.Store;
import kd.wtc.wtbs.common.enums.BillSystemParamConfigEnum;
import kd.wtc.wtbs.common.model.bill.BillSystemParamRange;

public final class SystemParamQueryUtil {

    private SystemParamQueryUtil() {
    }

    /** The range ({"beforeDays": n, "afterDays": m}), or null when the parameter is not set. */
    public static BillSystemParamRange getBillSystemParamRange(BillSystemParamConfigEnum config) {
        Object value = Store.param(config.getParamKey(), null);
        if (value == null) {
            return null;
        }
        return JSON.parseObject(value instanceof String ? (String) value : JSON.toJSONString(value), BillSystemParamRange.class);
    }
}
