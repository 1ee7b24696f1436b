/*
 * Data reads for shift-swap bills: SwShiftBillList loads, with one query per page, the wtbd_shift
 * rows of every row's before and after shift, whose times SwShiftBillService formats.
 */
package kd.wtc.wts.business.web.swshift;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public class SwShiftBillDataService {

    private static final SwShiftBillDataService INSTANCE = WTCAppContextHelper.getBean(SwShiftBillDataService.class);

    public static SwShiftBillDataService getInstance() {
        return INSTANCE;
    }

    /** Shift id -> shift row (wtbd_shift) for the given ids; ids without a row are left out. */
    public Map<Long, DynamicObject> queryShiftDyMap(Collection<Long> shiftIds) {
        DynamicObject[] shiftDys = new HRBaseServiceHelper("wtbd_shift")
                .query("id,isoff,offnonplan,referencestartday,shiftstart,referenceendday,shiftend", new QFilter[]{new QFilter("id", "in", new HashSet<>(shiftIds))});
        return Arrays.stream(shiftDys).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (o1, o2) -> o2));
    }
}
