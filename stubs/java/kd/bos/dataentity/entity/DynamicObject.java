/* Stand-in for the platform's dynamic entity object: values keyed by the entity metadata, dotted paths read
 * through references, refs kept as ids and loaded from the host store on first read. */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.Store;

public class DynamicObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DynamicObjectType type;
    /** Field values; a ref field "x" keeps its id under "x_id" and the loaded object (if read) under "x". */
    private final Map<String, Object> values = new LinkedHashMap<>();
    private transient Object parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        if (!type.isOpen()) {
            for (IDataEntityProperty prop : type.getProperties()) {
                Object dflt = defaultValue((DynamicProperty) prop);
                if (dflt != null) {
                    values.put(prop.getName(), dflt);
                }
            }
        }
    }

    private Object defaultValue(DynamicProperty prop) {
        switch (prop.getType()) {
            case "long":
                return 0L;
            case "int":
                return 0;
            case "bool":
                return Boolean.FALSE;
            case "decimal":
                return BigDecimal.ZERO;
            case "string":
            case "combo":
                return "";
            case "entry":
            case "mulref":
                return new DynamicObjectCollection(prop.getItemType(), this);
            default:
                return null;
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    void setParent(Object parent) {
        this.parent = parent;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    private DynamicProperty prop(String name) {
        return (DynamicProperty) type.getProperties().get(name);
    }

    public boolean containsProperty(String name) {
        return type.isOpen() ? values.containsKey(name) : type.getProperties().containsKey(name);
    }

    public Object get(String name) {
        if (type.isOpen() && values.containsKey(name)) {
            return values.get(name);
        }
        DynamicProperty prop = type.isOpen() ? null : prop(name);
        if (prop != null) {
            return "ref".equals(prop.getType()) ? getRef(prop) : values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            String first = name.substring(0, dot);
            String rest = name.substring(dot + 1);
            DynamicProperty firstProp = type.isOpen() ? null : prop(first);
            if (firstProp != null && "ref".equals(firstProp.getType()) && "id".equals(rest)) {
                return values.get(first + "_id");
            }
            Object head = type.isOpen() && !values.containsKey(first) ? null : get(first);
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(rest);
            }
            if (head instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) head;
                return rows.isEmpty() ? null : rows.get(0).get(rest);
            }
            if (head == null && (type.isOpen() || firstProp != null)) {
                return null;
            }
        }
        if (type.isOpen()) {
            return null;
        }
        throw new IllegalArgumentException("no property '" + name + "' on entity " + type.getName());
    }

    private Object getRef(DynamicProperty prop) {
        Object loaded = values.get(prop.getName());
        if (loaded != null) {
            return loaded;
        }
        Object id = values.get(prop.getName() + "_id");
        if (id == null || (id instanceof Number && ((Number) id).longValue() == 0L)) {
            return null;
        }
        DynamicObject ref = Store.find(prop.getRefEntity(), id);
        if (ref != null) {
            values.put(prop.getName(), ref);
        }
        return ref;
    }

    public void set(String name, Object value) {
        if (type.isOpen()) {
            values.put(name, value);
            return;
        }
        DynamicProperty prop = prop(name);
        if (prop == null) {
            int dot = name.indexOf('.');
            Object head = dot > 0 && prop(name.substring(0, dot)) != null ? get(name.substring(0, dot)) : null;
            if (head instanceof DynamicObject) {
                ((DynamicObject) head).set(name.substring(dot + 1), value);
                return;
            }
            throw new IllegalArgumentException("no property '" + name + "' on entity " + type.getName());
        }
        if (name.endsWith("_id") && prop(name.substring(0, name.length() - 3)) != null
                && "ref".equals(prop(name.substring(0, name.length() - 3)).getType())) {
            set(name.substring(0, name.length() - 3), value);
            return;
        }
        switch (prop.getType()) {
            case "ref":
                values.remove(name);
                if (value instanceof DynamicObject) {
                    values.put(name, value);
                    values.put(name + "_id", toLong(((DynamicObject) value).getPkValue()));
                } else {
                    values.put(name + "_id", toLong(value));
                }
                break;
            case "entry":
            case "mulref":
                DynamicObjectCollection rows = new DynamicObjectCollection(prop.getItemType(), this);
                if (value instanceof Collection || value instanceof Object[]) {
                    Collection<?> items = value instanceof Collection ? (Collection<?>) value : java.util.Arrays.asList((Object[]) value);
                    for (Object item : items) {
                        rows.add(toRow(prop, item));
                    }
                }
                values.put(name, rows);
                break;
            default:
                values.put(name, convert(prop.getType(), value));
        }
    }

    private DynamicObject toRow(DynamicProperty prop, Object item) {
        if (item instanceof DynamicObject && ((DynamicObject) item).type == prop.getItemType()) {
            // A row still owned by another object is copied, so the two do not share it.
            DynamicObject row = (DynamicObject) item;
            return row.parent == null || row.parent == this ? row : row.copy();
        }
        DynamicObject row = new DynamicObject(prop.getItemType());
        if ("mulref".equals(prop.getType())) {
            if (item instanceof DynamicObject && ((DynamicObject) item).containsProperty("fbasedataid")) {
                row.set("fbasedataid_id", ((DynamicObject) item).get("fbasedataid_id"));
            } else {
                row.set("fbasedataid", item);
            }
        } else if (item instanceof Map) {
            ((Map<?, ?>) item).forEach((k, v) -> row.set(String.valueOf(k), v));
        } else if (item instanceof DynamicObject) {
            ((DynamicObject) item).values.forEach((k, v) -> {
                if (row.containsProperty(k) && !(v instanceof DynamicObject)) {
                    row.set(k, v);
                }
            });
        }
        return row;
    }

    static long toLong(Object value) {
        if (value == null) {
            return 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        String text = value.toString().trim();
        return text.isEmpty() ? 0L : new BigDecimal(text).longValue();
    }

    /** Converts a value to the Java type of a metadata field type. */
    public static Object convert(String fieldType, Object value) {
        switch (fieldType) {
            case "long":
                return toLong(value);
            case "int":
                return (int) toLong(value);
            case "bool":
                if (value == null || value instanceof Boolean) {
                    return value == null ? Boolean.FALSE : value;
                }
                return "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString())
                        || (value instanceof Number && ((Number) value).intValue() != 0);
            case "decimal":
                return value == null || "".equals(value) ? BigDecimal.ZERO : new BigDecimal(value.toString());
            case "date":
                return toDate(value);
            case "string":
            case "combo":
                return value == null ? "" : value instanceof LocaleString ? value.toString() : String.valueOf(value);
            default:
                return value;
        }
    }

    public static Date toDate(Object value) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date: " + text, e);
        }
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public int getInt(String name) {
        return (int) toLong(get(name));
    }

    public boolean getBoolean(String name) {
        return (Boolean) convert("bool", get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null ? null : (BigDecimal) convert("decimal", value);
    }

    public Date getDate(String name) {
        return toDate(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /** Stored values, refs as ids (used by the store and for printing). */
    public Map<String, Object> getValues() {
        return values;
    }

    /** Deep copy for store isolation: refs are kept as ids, entries and mulref rows are copied. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        copy.values.clear();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            DynamicProperty prop = type.isOpen() ? null : prop(entry.getKey());
            if (prop != null && "ref".equals(prop.getType())) {
                continue;
            }
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) value).getDynamicObjectType(), copy);
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    DynamicObject rowCopy = row.copy();
                    rowCopy.parent = copy;
                    rows.add(rowCopy);
                }
                value = rows;
            } else if (value instanceof Date) {
                value = new Date(((Date) value).getTime());
            }
            copy.values.put(entry.getKey(), value);
        }
        return copy;
    }

    @Override
    public String toString() {
        return type.getName() + Store.toMap(this);
    }
}
