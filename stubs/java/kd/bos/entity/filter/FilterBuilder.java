/*
 * Stand-in for the platform's filter builder: turns filter scheme maps {"FieldName": [field],
 * "Compare": [operator, optional], "Value": [values]} on an entity into QFilters. Without an
 * operator: one value "=", several "in"; a date field with two values is the range [first, second];
 * a basedata choice ("x.name" with id values) filters "x.id". Values that do not fit the field's
 * type (a date code, say) give no filter.
 */
package kd.bos.entity.filter;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {
    private final MainEntityType entityType;
    private final FilterObject filterObject;
    private List<Map<String, List<Object>>> schemeSetting = new ArrayList<>();

    public FilterBuilder(MainEntityType entityType, FilterObject filterObject) {
        this.entityType = entityType;
        this.filterObject = filterObject;
    }

    public void setSchemeSetting(List<Map<String, List<Object>>> schemeSetting, boolean isCommonFilter) {
        this.schemeSetting = schemeSetting;
    }

    public void buildFilter() {
        List<QFilter> result = filterObject.getFilterResult().getQFilters();
        result.clear();
        for (Map<String, List<Object>> map : schemeSetting) {
            List<Object> names = map.get("FieldName");
            if (names == null || names.isEmpty()) {
                continue;
            }
            String name = String.valueOf(names.get(0));
            FilterField field = filterObject.getField(name);
            if (field == null && entityType != null) {
                field = FilterField.create(entityType, name);
            }
            QFilter qFilter = field == null ? null : build(field, map.get("Compare"), map.get("Value"));
            if (qFilter != null) {
                result.add(qFilter);
            }
        }
    }

    /** All built filters joined with and, or null when there are none. */
    public QFilter getQFilter() {
        QFilter all = null;
        for (QFilter qFilter : filterObject.getFilterResult().getQFilters()) {
            all = all == null ? qFilter : all.and(qFilter);
        }
        return all;
    }

    private static QFilter build(FilterField field, List<Object> compares, List<Object> rawValues) {
        List<Object> values = new ArrayList<>();
        if (rawValues != null) {
            for (Object raw : rawValues) {
                if (raw != null && !"".equals(raw)) {
                    values.add(raw);
                }
            }
        }
        if (values.isEmpty()) {
            return null;
        }
        String property = field.getFieldName();
        String type = field.getType();
        if (field.getRefPath() != null && values.stream().allMatch(v -> String.valueOf(v).matches("-?\\d+"))) {
            property = field.getRefPath() + ".id";
            type = "long";
        } else if ("ref".equals(type) || "mulref".equals(type)) {
            property = property + ".id";
            type = "long";
        }
        List<Object> typed = new ArrayList<>();
        for (Object value : values) {
            Object converted = convert(type, value);
            if (converted == null) {
                return null;
            }
            typed.add(converted);
        }
        String cp = compares == null || compares.isEmpty() ? null : String.valueOf(compares.get(0));
        if (cp != null) {
            return new QFilter(property, cp, typed.size() == 1 && !cp.contains("in") ? typed.get(0) : typed);
        }
        if ("date".equals(type) && typed.size() == 2) {
            return new QFilter(property, ">=", typed.get(0)).and(new QFilter(property, "<=", typed.get(1)));
        }
        return typed.size() == 1 ? new QFilter(property, "=", typed.get(0)) : new QFilter(property, "in", typed);
    }

    private static Object convert(String type, Object value) {
        String text = String.valueOf(value).trim();
        try {
            switch (type == null ? "string" : type) {
                case "long":
                    return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text);
                case "int":
                    return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text);
                case "decimal":
                    return new BigDecimal(text);
                case "bool":
                    return value instanceof Boolean ? value : ("1".equals(text) || "true".equalsIgnoreCase(text));
                case "date":
                    if (value instanceof Date) {
                        return value;
                    }
                    if (!text.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
                        return null;
                    }
                    return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
                default:
                    return text;
            }
        } catch (NumberFormatException | ParseException e) {
            return null;
        }
    }
}
