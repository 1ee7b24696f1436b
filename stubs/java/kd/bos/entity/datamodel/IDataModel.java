/* Stand-in for the platform's form data model: the form's data entity; setting a value fires propertyChanged. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {
    DynamicObject getDataEntity();

    void setValue(String name, Object value);
}
