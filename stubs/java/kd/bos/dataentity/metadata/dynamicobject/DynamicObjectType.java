/* Stand-in for the platform's dynamic entity type: a name and its properties (from the entity metadata JSON, or ad hoc for query rows). */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicObjectType implements Serializable {

    private static final long serialVersionUID = 1L;

    protected final String name;
    protected DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    /** Ad hoc row types (query results) accept any key; metadata types only their fields. */
    protected final boolean open;

    public DynamicObjectType(String name) {
        this(name, false);
    }

    public DynamicObjectType(String name, boolean open) {
        this.name = name;
        this.open = open;
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public void addProperty(IDataEntityProperty prop) {
        properties.add(prop);
    }

    public boolean isOpen() {
        return open;
    }

    public Object createInstance() {
        return new DynamicObject(this);
    }
}
