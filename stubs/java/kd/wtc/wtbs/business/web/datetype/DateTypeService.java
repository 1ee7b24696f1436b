/* Stand-in for the suite's date-type service: wtbd_datetype rows as DateType models. */
package kd.wtc.wtbs.business.web.datetype;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.common.DateType;

public class DateTypeService {

    public static DateTypeService getInstance() {
        return WTCAppContextHelper.getBean(DateTypeService.class);
    }

    /** id -> date type, for the ids that exist. */
    public Map<Long, DateType> getDateTypeMapByIds(Collection<Long> ids) {
        Map<Long, DateType> map = new LinkedHashMap<>();
        for (DynamicObject dy : Store.query("wtbd_datetype", new QFilter[]{new QFilter("id", "in", ids)}, null)) {
            map.put(dy.getLong("id"), new DateType(dy.getLong("id"), DateAttribute.of(WTCDynamicObjectUtils.getBaseDataId(dy, "dateproperty"))));
        }
        return map;
    }
}
