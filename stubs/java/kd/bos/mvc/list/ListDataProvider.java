/*
 * Stand-in for the platform's list data provider: runs the list query on the host store. When the
 * list shows entry fields, rows are flattened, one row per entry row (a header without entry rows
 * gives one row): the header values, the entry row's fields beside them, and the entry holding only
 * that row (so "entryentity.x" filters and reads see it). Filters are tested on the (flattened)
 * rows; order terms on header fields apply (entry rows keep their order).
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {
    private String entityName;
    private List<QFilter> qFilters = new ArrayList<>();
    private String orderBy;
    private boolean showEntry;

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /** Whether the list shows entry fields (set by the list view). */
    void setShowEntry(boolean showEntry) {
        this.showEntry = showEntry;
    }

    /** The rows from index start, at most limit of them (limit <= 0: all). */
    public DynamicObjectCollection getData(int start, int limit) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        DynamicProperty entry = null;
        for (IDataEntityProperty prop : type.getProperties()) {
            if (showEntry && "entry".equals(prop.getType())) {
                entry = (DynamicProperty) prop;
                break;
            }
        }
        String entryPrefix = entry == null ? null : entry.getName() + ".";
        String headerOrder = orderBy == null ? null : Arrays.stream(orderBy.split(","))
                .map(String::trim).filter(term -> !term.isEmpty() && FilterField.create(type, term.split("\\s+")[0]) != null
                        && (entryPrefix == null || !term.startsWith(entryPrefix)))
                .collect(Collectors.joining(","));
        DynamicObject[] headers = Store.query(entityName, new QFilter[0], headerOrder == null || headerOrder.isEmpty() ? null : headerOrder);
        List<DynamicObject> rows = new ArrayList<>();
        DynamicObjectType flatType = entry == null ? null : flatType(type, entry);
        for (DynamicObject header : headers) {
            if (entry == null) {
                rows.add(header);
                continue;
            }
            DynamicObjectCollection entryRows = header.getDynamicObjectCollection(entry.getName());
            if (entryRows.isEmpty()) {
                rows.add(flatten(flatType, header, entry.getName(), null));
            }
            for (DynamicObject entryRow : entryRows) {
                rows.add(flatten(flatType, header, entry.getName(), entryRow));
            }
        }
        DynamicObjectCollection page = new DynamicObjectCollection(entry == null ? type : flatType, null);
        int index = 0;
        for (DynamicObject row : rows) {
            if (qFilters.stream().allMatch(filter -> filter == null || filter.test(row))) {
                if (index >= start && (limit <= 0 || page.size() < limit)) {
                    page.add(row);
                }
                index++;
            }
        }
        return page;
    }

    private static DynamicObjectType flatType(MainEntityType type, DynamicProperty entry) {
        DynamicObjectType flat = new DynamicObjectType(type.getName());
        for (IDataEntityProperty prop : type.getProperties()) {
            flat.addProperty(prop);
        }
        for (IDataEntityProperty prop : entry.getItemType().getProperties()) {
            if (!flat.getProperties().containsKey(prop.getName())) {
                flat.addProperty(prop);
            }
        }
        return flat;
    }

    private static DynamicObject flatten(DynamicObjectType flatType, DynamicObject header, String entryName, DynamicObject entryRow) {
        DynamicObject flat = new DynamicObject(flatType);
        Map<String, Object> values = flat.getValues();
        values.clear();
        values.putAll(header.getValues());
        DynamicObjectCollection only = header.getDynamicObjectCollection(entryName);
        if (entryRow != null) {
            entryRow.getValues().forEach((key, value) -> {
                if (!"id".equals(key) && !(value instanceof DynamicObject)) {
                    values.putIfAbsent(key, value);
                }
            });
            only = new DynamicObjectCollection(entryRow.getDynamicObjectType(), flat);
            only.add(entryRow);
        }
        values.put(entryName, only);
        return flat;
    }
}
