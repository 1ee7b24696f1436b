/* Stand-in for the HR base platform's dynamic-object copy helper. */
package kd.hr.hbp.common.util;

import java.util.Collections;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public final class HRDynamicObjectUtils {

    private HRDynamicObjectUtils() {
    }

    public static void copy(DynamicObject source, DynamicObject target) {
        copy(source, target, Collections.emptySet());
    }

    /** Copies every field of the target's type that the source has, except the ignored ones; refs by id. */
    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreProps) {
        for (IDataEntityProperty prop : target.getDynamicObjectType().getProperties()) {
            String name = prop.getName();
            if (ignoreProps.contains(name) || !source.containsProperty(name)) {
                continue;
            }
            if ("ref".equals(prop.getType())) {
                target.set(name, source.get(name + ".id"));
            } else if ("entry".equals(prop.getType()) || "mulref".equals(prop.getType())) {
                DynamicObjectCollection rows = source.getDynamicObjectCollection(name);
                target.set(name, rows == null ? null : new java.util.ArrayList<>(rows));
            } else {
                target.set(name, source.get(name));
            }
        }
    }
}
