/* Stand-in for the platform's dynamic property: one field of an entity type, typed as in the entity metadata JSON. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty, java.io.Serializable {

    private static final long serialVersionUID = 1L;

    protected final String name;
    protected final String type;
    /** Referenced entity of ref / mulref fields. */
    protected final String refEntity;
    /** Row type of entry and mulref fields. */
    protected DynamicObjectType itemType;

    public DynamicProperty(String name, String type, String refEntity) {
        this.name = name;
        this.type = type;
        this.refEntity = refEntity;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getType() {
        return type;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    @Override
    public Object getValueFast(Object dataEntity) {
        return ((DynamicObject) dataEntity).get(name);
    }

    public Object getValue(Object dataEntity) {
        return ((DynamicObject) dataEntity).get(name);
    }
}
