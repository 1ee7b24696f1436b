/* Stand-in for the suite's dynamic-object helpers: base-data ids of ref fields and id -> (number, name) maps. */
package kd.wtc.wtbs.business.util;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.util.Tuple;

public class WTCDynamicObjectUtils {

    /** The id held by a ref field (also a plain id field or an object); 0 when empty. */
    public static long getBaseDataId(DynamicObject dy, String field) {
        if (dy == null) {
            return 0L;
        }
        IDataEntityProperty prop = dy.getDynamicObjectType().getProperties().get(field);
        Object value = prop != null && "ref".equals(prop.getType()) ? dy.get(field + ".id") : dy.get(field);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        if (value == null || String.valueOf(value).trim().isEmpty()) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value).trim());
    }

    /** id -> (number, name) of the rows of entity with those ids. */
    public static Map<Long, Tuple<String, String>> queryIdNumberMap(String entity, Collection<Long> ids) {
        Map<Long, Tuple<String, String>> map = new LinkedHashMap<>();
        for (DynamicObject dy : Store.query(entity, new QFilter[]{new QFilter("id", "in", ids)}, null)) {
            map.put(dy.getLong("id"), new Tuple<>(dy.getString("number"), dy.getString("name")));
        }
        return map;
    }
}
