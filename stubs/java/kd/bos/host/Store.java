/* Stand-in host's in-memory data store: one table per entity, filled from a JSON data file (entity -> rows),
 * queried with QFilters; also the current user, host parameters and change tracking for the runner. */
package kd.bos.host;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public class Store {

    private static Map<String, Map<Long, DynamicObject>> tables = new LinkedHashMap<>();
    /** Row types of entities that have no metadata file (bos_user, host_param, ...). */
    private static final Map<String, DynamicObjectType> PLAIN_TYPES = new HashMap<>();
    /** Rows touched since the last mark: "entity#id" -> row JSON at the mark (null = did not exist). */
    private static final Map<String, String> TOUCHED = new LinkedHashMap<>();

    public static void clear() {
        tables = new LinkedHashMap<>();
        TOUCHED.clear();
        ID.reset();
    }

    public static void load(String dataFileJson) {
        JSONObject data = JSON.parseObject(dataFileJson, Feature.OrderedField);
        for (Map.Entry<String, Object> table : data.entrySet()) {
            String entity = table.getKey();
            for (Object item : (JSONArray) table.getValue()) {
                JSONObject json = (JSONObject) item;
                DynamicObject row;
                if (EntityMetadataCache.exists(entity)) {
                    row = (DynamicObject) EntityMetadataCache.getDataEntityType(entity).createInstance();
                    json.forEach(row::set);
                } else {
                    row = new DynamicObject(PLAIN_TYPES.computeIfAbsent(entity, e -> new DynamicObjectType(e, true)));
                    json.forEach((k, v) -> row.set(k, plainValue(v)));
                }
                save(new DynamicObject[]{row});
            }
        }
    }

    // JSON numbers of plain rows become longs, arrays lists.
    private static Object plainValue(Object v) {
        if (v instanceof Integer) {
            return ((Integer) v).longValue();
        }
        if (v instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            ((JSONArray) v).forEach(x -> list.add(plainValue(x)));
            return list;
        }
        return v;
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity, e -> new LinkedHashMap<>());
    }

    /** The live rows of an entity. */
    public static List<DynamicObject> rows(String entity) {
        return new ArrayList<>(table(entity).values());
    }

    /** A copy of the row with this id, or null. */
    public static DynamicObject find(String entity, Object id) {
        Map<Long, DynamicObject> table = tables.get(entity);
        DynamicObject row = table == null || id == null ? null : table.get(new BigDecimal(id.toString()).longValue());
        return row == null ? null : row.copy();
    }

    /** Copies of the rows matching all filters, sorted by orderBy ("number,rosterdate desc"; null = insertion order). */
    public static DynamicObject[] query(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            boolean ok = true;
            if (filters != null) {
                for (QFilter filter : filters) {
                    if (filter != null && !filter.test(row)) {
                        ok = false;
                        break;
                    }
                }
            }
            if (ok) {
                result.add(row.copy());
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String term : orderBy.trim().split("\\s*,\\s*")) {
                String[] parts = term.trim().split("\\s+");
                boolean desc = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]);
                Comparator<DynamicObject> c = (a, b) -> compareNullsFirst(a.get(parts[0]), b.get(parts[0]));
                c = desc ? c.reversed() : c;
                order = order == null ? c : order.thenComparing(c);
            }
            result.sort(order);
        }
        return result.toArray(new DynamicObject[0]);
    }

    private static int compareNullsFirst(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return QFilter.compareValues(a, b);
    }

    /** Inserts or updates by pk; an id of 0 (also on entry rows) gets a new id, written back to the object. */
    public static void save(DynamicObject[] dys) {
        for (DynamicObject dy : dys) {
            if (dy == null) {
                continue;
            }
            assignIds(dy);
            String entity = dy.getDataEntityType().getName();
            long id = ((Number) dy.getPkValue()).longValue();
            touch(entity, id);
            table(entity).put(id, dy.copy());
        }
    }

    private static void assignIds(DynamicObject dy) {
        Object pk = dy.getPkValue();
        if (pk == null || ((Number) pk).longValue() == 0L) {
            dy.set("id", ID.genLongId());
        }
        if (dy.getDataEntityType().isOpen()) {
            return;
        }
        for (IDataEntityProperty prop : dy.getDataEntityType().getProperties()) {
            if ("entry".equals(prop.getType())) {
                for (DynamicObject row : (DynamicObjectCollection) dy.get(prop.getName())) {
                    assignIds(row);
                }
            }
        }
    }

    public static void delete(String entity, Object[] pks) {
        for (Object pk : pks) {
            long id = new BigDecimal(pk.toString()).longValue();
            touch(entity, id);
            table(entity).remove(id);
        }
    }

    private static void touch(String entity, long id) {
        String key = entity + "#" + id;
        if (!TOUCHED.containsKey(key)) {
            DynamicObject before = table(entity).get(id);
            TOUCHED.put(key, before == null ? null : JSON.toJSONString(toMap(before)));
        }
    }

    /** Starts a new change window for the runner. */
    public static void markChanges() {
        TOUCHED.clear();
    }

    /** Rows added ("+ entity {row}"), changed ("~ entity {row}") or deleted ("- entity id") since the mark. */
    public static List<String> changes() {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, String> entry : TOUCHED.entrySet()) {
            String[] key = entry.getKey().split("#");
            DynamicObject now = table(key[0]).get(Long.parseLong(key[1]));
            String json = now == null ? null : JSON.toJSONString(toMap(now));
            if (json == null && entry.getValue() != null) {
                result.add("- " + key[0] + " " + key[1]);
            } else if (json != null && entry.getValue() == null) {
                result.add("+ " + key[0] + " " + json);
            } else if (json != null && !json.equals(entry.getValue())) {
                result.add("~ " + key[0] + " " + json);
            }
        }
        return result;
    }

    /** A row as plain values: refs as ids, mulrefs as id lists, entries as row lists, dates as text. */
    public static Map<String, Object> toMap(DynamicObject dy) {
        Map<String, Object> map = new LinkedHashMap<>();
        boolean open = dy.getDataEntityType().isOpen();
        for (Map.Entry<String, Object> entry : dy.getValues().entrySet()) {
            String name = entry.getKey();
            IDataEntityProperty prop = open ? null : dy.getDataEntityType().getProperties().get(name);
            String type = prop == null ? "" : prop.getType();
            if ("ref".equals(type)) {
                continue;
            }
            if (name.endsWith("_id") && !open && dy.getDataEntityType().getProperties().containsKey(name.substring(0, name.length() - 3))) {
                map.put(name.substring(0, name.length() - 3), entry.getValue());
                continue;
            }
            Object value = entry.getValue();
            if (value instanceof DynamicObjectCollection) {
                List<Object> rows = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add("mulref".equals(type) ? row.get("fbasedataid_id") : toMap(row));
                }
                value = rows;
            } else if (value instanceof Date) {
                String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
                value = text.endsWith(" 00:00:00") ? text.substring(0, 10) : text;
            } else if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
            map.put(name, value);
        }
        return map;
    }

    /** The current user's row: the bos_user row with RequestContext's user id, else the first one. */
    public static DynamicObject currentUser() {
        List<DynamicObject> users = rows("bos_user");
        long userId = RequestContext.get().getCurrUserId();
        for (DynamicObject user : users) {
            if (user.getLong("id") == userId) {
                return user;
            }
        }
        return users.isEmpty() ? null : users.get(0);
    }

    /** The id of the first bos_user row (the default current user), 0 if none. */
    public static long defaultUserId() {
        List<DynamicObject> users = rows("bos_user");
        return users.isEmpty() ? 0L : users.get(0).getLong("id");
    }

    /** A host parameter from the host_param rows, or the default. */
    public static Object param(String key, Object dflt) {
        for (DynamicObject row : rows("host_param")) {
            if (key.equals(row.getString("key"))) {
                return row.get("value");
            }
        }
        return dflt;
    }

    /** Deep copy of all tables, restored on transaction rollback. */
    public static Object snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new LinkedHashMap<>();
        tables.forEach((entity, rows) -> {
            Map<Long, DynamicObject> rowsCopy = new LinkedHashMap<>();
            rows.forEach((id, row) -> rowsCopy.put(id, row.copy()));
            copy.put(entity, rowsCopy);
        });
        return copy;
    }

    @SuppressWarnings("unchecked")
    public static void restore(Object snapshot) {
        tables = (Map<String, Map<Long, DynamicObject>>) snapshot;
    }
}
