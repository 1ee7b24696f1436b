/* Stand-in for the HR base platform's per-entity data service over the host store. Queries return copies;
 * "original" queries return plain rows keyed by the selected field names ("a.b" or "a.b as c"). */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    /**
     * selectFields is ignored in this stub, so whole stored records come back with every field,
     * whereas the platform's helper loads only the selected fields.
     */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return Store.query(entityName, filters, null);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return Store.query(entityName, filters, orderBy);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        DynamicObject[] rows = Store.query(entityName, filters, null);
        return rows.length == 0 ? null : rows[0];
    }

    /**
     * Here too selectFields is ignored, and the whole record is looked up by its primary key
     * alone.
     */
    public DynamicObject queryOne(String selectFields, Object pk) {
        return Store.find(entityName, pk);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters, null).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters, null);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBy) {
        List<String[]> columns = new ArrayList<>();
        DynamicObjectType rowType = new DynamicObjectType(entityName, true);
        for (String field : selectFields.split(",")) {
            String[] parts = field.trim().split("(?i)\\s+as\\s+");
            String[] column = {parts[0].trim(), parts.length > 1 ? parts[1].trim() : parts[0].trim()};
            columns.add(column);
            rowType.addProperty(new DynamicProperty(column[1], "", null));
        }
        DynamicObjectCollection result = new DynamicObjectCollection(rowType, null);
        for (DynamicObject full : Store.query(entityName, filters, orderBy)) {
            DynamicObject row = new DynamicObject(rowType);
            for (String[] column : columns) {
                Object value = full.get(column[0]);
                // A ref field reads as its id, as a database column would.
                row.set(column[1], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            result.add(row);
        }
        return result;
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return Store.query(entityName, filters, null);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return (DynamicObject) EntityMetadataCache.getDataEntityType(entityName).createInstance();
    }

    public Object[] save(DynamicObject[] dys) {
        Store.save(dys);
        return Arrays.stream(dys).map(DynamicObject::getPkValue).toArray();
    }

    public Object[] save(DynamicObjectCollection dys) {
        return save(dys.toArray(new DynamicObject[0]));
    }

    public Object saveOne(DynamicObject dy) {
        return save(new DynamicObject[]{dy})[0];
    }

    public void update(DynamicObject[] dys) {
        Store.save(dys);
    }

    public void delete(Object[] pks) {
        Store.delete(entityName, pks);
    }
}
