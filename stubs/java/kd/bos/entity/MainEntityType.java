/* Stand-in for the platform's main entity type, built from metadata/entity/<name>.json by EntityMetadataCache. */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType extends DynamicObjectType {

    private static final long serialVersionUID = 1L;

    public MainEntityType(String name) {
        super(name);
    }

    /** Fields of the entity and of its entries, by name (ref id shadows "x_id" left out). */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        addFields(this, fields);
        return fields;
    }

    private static void addFields(DynamicObjectType type, Map<String, IDataEntityProperty> fields) {
        for (IDataEntityProperty prop : type.getProperties()) {
            String name = prop.getName();
            if (name.endsWith("_id") && type.getProperties().containsKey(name.substring(0, name.length() - 3))) {
                continue;
            }
            fields.putIfAbsent(name, prop);
            if ("entry".equals(prop.getType())) {
                addFields(((DynamicProperty) prop).getItemType(), fields);
            }
        }
    }

    private Object readResolve() {
        return EntityMetadataCache.getDataEntityType(name);
    }
}
