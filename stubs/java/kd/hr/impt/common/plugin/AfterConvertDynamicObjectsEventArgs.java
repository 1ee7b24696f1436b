/* Stand-in for the HR import event after rows become records: operation key ("save", "confirmchange") to records. */
package kd.hr.impt.common.plugin;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class AfterConvertDynamicObjectsEventArgs {
    private final Map<String, DynamicObject[]> dynamicObjects;

    public AfterConvertDynamicObjectsEventArgs(Map<String, DynamicObject[]> dynamicObjects) {
        this.dynamicObjects = dynamicObjects;
    }

    public Map<String, DynamicObject[]> getDynamicObjects() {
        return dynamicObjects;
    }
}
