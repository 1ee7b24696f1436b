/* Stand-in for the platform's query filter: property / operator / value plus and-or nests, evaluated in memory
 * against DynamicObjects (dotted paths through refs, any-match through entries and mulrefs), JSON round trip.
 * Nests apply left to right: a.and(b).or(c) means ((a and b) or c); a nested filter's own nests stay grouped.
 * "ftlike" (full-text) filters: property = the searched text, value = comma-separated field names; a row
 * matches when any of those fields contains the text. A property that is a number literal (e.g. "1") is
 * compared as that number. */
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.Store;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String property;
    private String cp;
    private Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? null : cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("and", filter));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("or", filter));
        }
        return this;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public Object getOriginValue() {
        return value;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public void __setCP(String cp) {
        this.cp = cp == null ? null : cp.trim().toLowerCase();
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    /** The nests of this filter; with recursive, also the nests of nested filters (depth first). */
    public List<QFilterNest> getNests(boolean recursive) {
        List<QFilterNest> result = new ArrayList<>();
        for (QFilterNest nest : nests) {
            result.add(nest);
            if (recursive) {
                result.addAll(nest.getFilter().getNests(true));
            }
        }
        return result;
    }

    /** Splits an all-"and" top level chain into separate filters (their conjunction equals this filter);
     * a chain holding an "or" stays whole. */
    public QFilter[] recombine() {
        if (nests.stream().anyMatch(n -> !"and".equals(n.op))) {
            return new QFilter[]{this};
        }
        List<QFilter> parts = new ArrayList<>();
        parts.add(new QFilter(property, cp, value));
        for (QFilterNest nest : nests) {
            parts.add(nest.getFilter());
        }
        return parts.toArray(new QFilter[0]);
    }

    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (QFilterNest nest : nests) {
            result = "and".equals(nest.op) ? result && nest.filter.test(row) : result || nest.filter.test(row);
        }
        return result;
    }

    private boolean testSelf(DynamicObject row) {
        if ("ftlike".equals(cp)) {
            String text = property == null ? "" : property;
            for (String field : String.valueOf(value).split(",")) {
                for (Object v : resolve(row, field.trim())) {
                    if (v != null && String.valueOf(v).contains(text)) {
                        return true;
                    }
                }
            }
            return false;
        }
        // SQL-like: a null value matches only "is null"; a collection path matches when any row does.
        for (Object v : resolve(row, property)) {
            if (match(v)) {
                return true;
            }
        }
        return false;
    }

    private boolean match(Object v) {
        // Only these operators are evaluated in this stub, and any other one, such as ">", "<" or
        // "like", throws IllegalArgumentException once a row is tested, whereas the platform's
        // QFilter accepts those operators too.
        switch (cp) {
            case "=":
                return v != null && compare(v, value) == 0;
            case "!=":
            case "<>":
                return v != null && value != null && compare(v, value) != 0;
            case ">=":
                return v != null && compare(v, value) >= 0;
            case "<=":
                return v != null && compare(v, value) <= 0;
            case "in":
                return v != null && values(value).stream().anyMatch(x -> x != null && compare(v, x) == 0);
            case "not in":
                return v != null && values(value).stream().noneMatch(x -> x != null && compare(v, x) == 0);
            case "is null":
                return v == null || "".equals(v);
            case "is not null":
                return v != null && !"".equals(v);
            default:
                throw new IllegalArgumentException("unsupported filter operator: " + cp);
        }
    }

    private static Collection<?> values(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    /** Compares two values as filters and the store's sorting do. */
    public static int compareValues(Object a, Object b) {
        return compare(a, b);
    }

    /** Compares a row value with a filter value: numbers numerically, booleans with "1"/"0", dates by time. */
    static int compare(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(bool(a), bool(b));
        }
        if (a instanceof Date || b instanceof Date) {
            return DynamicObject.toDate(a).compareTo(DynamicObject.toDate(b));
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null && (a instanceof Number || b instanceof Number)) {
            return na.compareTo(nb);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static boolean bool(Object v) {
        return v instanceof Boolean ? (Boolean) v : "1".equals(String.valueOf(v)) || "true".equalsIgnoreCase(String.valueOf(v));
    }

    private static BigDecimal number(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        try {
            return v == null ? null : new BigDecimal(v.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** All values a (dotted) path reaches from a row: refs give their id, collections give one value per row. */
    static List<Object> resolve(DynamicObject row, String path) {
        List<Object> out = new ArrayList<>();
        if (row.getDataEntityType().isOpen()) {
            if (row.getValues().containsKey(path)) {
                out.add(plain(row.getValues().get(path)));
                return out;
            }
        }
        if (path.matches("-?\\d+(\\.\\d+)?") && !row.containsProperty(path)) {
            out.add(new BigDecimal(path));
            return out;
        }
        int dot = path.indexOf('.');
        String first = dot > 0 ? path.substring(0, dot) : path;
        String rest = dot > 0 ? path.substring(dot + 1) : null;
        IDataEntityProperty prop = row.getDataEntityType().getProperties().get(first);
        String type = prop == null ? null : prop.getType();
        if (prop == null && !row.getDataEntityType().isOpen()) {
            throw new IllegalArgumentException("filter property '" + path + "' not on entity " + row.getDataEntityType().getName());
        }
        if ("ref".equals(type) && (rest == null || "id".equals(rest))) {
            out.add(row.get(first + "_id"));
        } else if ("mulref".equals(type) || "entry".equals(type)) {
            for (DynamicObject item : (DynamicObjectCollection) row.get(first)) {
                if (rest == null) {
                    out.add("mulref".equals(type) ? item.get("fbasedataid_id") : item.getPkValue());
                } else if ("mulref".equals(type) && !rest.startsWith("fbasedataid")) {
                    Object loaded = item.getValues().get("fbasedataid");
                    DynamicObject ref = loaded instanceof DynamicObject ? (DynamicObject) loaded
                            : Store.find(((DynamicProperty) prop).getRefEntity(), item.get("fbasedataid_id"));
                    if ("id".equals(rest)) {
                        out.add(item.get("fbasedataid_id"));
                    } else if (ref != null) {
                        out.addAll(resolve(ref, rest));
                    }
                } else {
                    out.addAll(resolve(item, rest));
                }
            }
        } else if ("ref".equals(type)) {
            // Read the referenced row without caching it in the (possibly live store) row.
            Object loaded = row.getValues().get(first);
            DynamicObject ref = loaded instanceof DynamicObject ? (DynamicObject) loaded
                    : Store.find(((DynamicProperty) prop).getRefEntity(), row.get(first + "_id"));
            if (ref != null) {
                out.addAll(resolve(ref, rest));
            } else {
                out.add(null);
            }
        } else if (rest == null) {
            out.add(plain(row.get(first)));
        } else {
            Object head = row.get(first);
            if (head instanceof DynamicObject) {
                out.addAll(resolve((DynamicObject) head, rest));
            } else {
                out.add(null);
            }
        }
        return out;
    }

    private static Object plain(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    public String toSerializedString() {
        return toJson().toJSONString();
    }

    private JSONObject toJson() {
        JSONObject json = new JSONObject(true);
        json.put("p", property);
        json.put("cp", cp);
        json.put("v", encode(value));
        if (!nests.isEmpty()) {
            JSONArray array = new JSONArray();
            for (QFilterNest nest : nests) {
                JSONObject n = new JSONObject(true);
                n.put("op", nest.op);
                n.put("f", nest.filter.toJson());
                array.add(n);
            }
            json.put("n", array);
        }
        return json;
    }

    public static QFilter fromSerializedString(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        return fromJson(JSON.parseObject(text));
    }

    private static QFilter fromJson(JSONObject json) {
        QFilter filter = new QFilter(json.getString("p"), json.getString("cp"), decode(json.get("v")));
        JSONArray array = json.getJSONArray("n");
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject n = array.getJSONObject(i);
                filter.nests.add(new QFilterNest(n.getString("op"), fromJson(n.getJSONObject("f"))));
            }
        }
        return filter;
    }

    // Dates and longs are tagged so they come back with their Java types.
    private static Object encode(Object v) {
        if (v instanceof Date) {
            return Collections.singletonMap("$d", ((Date) v).getTime());
        }
        if (v instanceof Long) {
            return Collections.singletonMap("$l", v.toString());
        }
        if (v instanceof DynamicObject) {
            return encode(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Collection || (v != null && v.getClass().isArray())) {
            JSONArray array = new JSONArray();
            for (Object item : values(v)) {
                array.add(encode(item));
            }
            return array;
        }
        return v;
    }

    private static Object decode(Object v) {
        if (v instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) v;
            if (map.containsKey("$d")) {
                return new Date(((Number) map.get("$d")).longValue());
            }
            if (map.containsKey("$l")) {
                return Long.valueOf(map.get("$l").toString());
            }
        }
        if (v instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (Object item : (JSONArray) v) {
                list.add(decode(item));
            }
            return list;
        }
        return v;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        text.append(property).append(' ').append(cp).append(' ').append(value instanceof Date
                ? new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value) : value);
        for (QFilterNest nest : nests) {
            text.append(' ').append(nest.op.toUpperCase()).append(" (").append(nest.filter).append(')');
        }
        return text.toString();
    }

    public static class QFilterNest implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String op;
        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
