/* Stand-in for the platform's form data model: one data entity; setValue outside beginInit/endInit fires propertyChanged. */
package kd.bos.entity.datamodel;

import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public abstract class AbstractFormDataModel implements IDataModel {
    private DynamicObject dataEntity;
    private final Consumer<PropertyChangedArgs> changeListener;
    private boolean initializing;

    protected AbstractFormDataModel(Consumer<PropertyChangedArgs> changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public void setValue(String name, Object value) {
        dataEntity.set(name, value);
        if (!initializing && changeListener != null) {
            ChangeData change = new ChangeData(dataEntity.get(name));
            changeListener.accept(new PropertyChangedArgs(dataEntity.getDataEntityType().getProperties().get(name),
                    new ChangeData[]{change}));
        }
    }

    public void beginInit() {
        initializing = true;
    }

    public void endInit() {
        initializing = false;
    }

    public void deleteEntryData(String entryName) {
        dataEntity.getDynamicObjectCollection(entryName).clear();
    }

    public void batchCreateNewEntryRow(String entryName, TableValueSetter setter) {
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(entryName);
        for (Object[] values : setter.getRows()) {
            DynamicObject row = rows.addNew();
            for (int i = 0; i < setter.getFields().size() && i < values.length; i++) {
                row.set(setter.getFields().get(i), values[i]);
            }
        }
    }
}
