/*
 * Stand-in for the platform's filter field: a field path of an entity resolved through its refs and
 * entries. A path "x.name" or "x.number" on a ref x is the basedata choice; when its values are
 * ids the filter goes on "x.id".
 */
package kd.bos.entity.filter;

import java.util.Arrays;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class FilterField {
    private final String fieldName;
    private final String type;
    /** Path of the ref that a ".name"/".number" path selects by id, else null. */
    private final String refPath;

    private FilterField(String fieldName, String type, String refPath) {
        this.fieldName = fieldName;
        this.type = type;
        this.refPath = refPath;
    }

    /** The field for a path, or null when the entity has no such path. */
    public static FilterField create(MainEntityType entityType, String fieldName) {
        DynamicObjectType type = entityType;
        String[] parts = fieldName.split("\\.");
        String fieldType = null;
        for (int i = 0; i < parts.length; i++) {
            IDataEntityProperty prop = type == null ? null : type.getProperties().get(parts[i]);
            if (prop == null) {
                return null;
            }
            fieldType = prop.getType();
            if ("ref".equals(fieldType) || "mulref".equals(fieldType)) {
                if (i == parts.length - 2 && "id".equals(parts[i + 1])) {
                    return new FilterField(fieldName, "long", null);
                }
                if (i == parts.length - 2 && ("name".equals(parts[i + 1]) || "number".equals(parts[i + 1]))) {
                    return new FilterField(fieldName, "string", String.join(".", Arrays.copyOf(parts, i + 1)));
                }
                String refEntity = ((DynamicProperty) prop).getRefEntity();
                type = i < parts.length - 1 && EntityMetadataCache.exists(refEntity) ? EntityMetadataCache.getDataEntityType(refEntity) : null;
            } else if ("entry".equals(fieldType)) {
                type = ((DynamicProperty) prop).getItemType();
            } else if (i < parts.length - 1) {
                return null;
            }
        }
        return new FilterField(fieldName, fieldType, null);
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getType() {
        return type;
    }

    public String getRefPath() {
        return refPath;
    }
}
