/* Stand-in for the platform's property collection of an entity type: ordered, looked up by name. */
package kd.bos.dataentity.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

    private final Map<String, IDataEntityProperty> byName = new LinkedHashMap<>();

    @Override
    public boolean add(IDataEntityProperty prop) {
        byName.put(prop.getName(), prop);
        return super.add(prop);
    }

    public IDataEntityProperty get(String name) {
        return byName.get(name);
    }

    public boolean containsKey(String name) {
        return byName.containsKey(name);
    }
}
