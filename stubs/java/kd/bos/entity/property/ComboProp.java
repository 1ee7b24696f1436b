/* Stand-in for the platform's combo (drop-down) field property: a string field with value/name items. */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends DynamicProperty {

    private final List<ValueMapItem> comboItems = new ArrayList<>();

    public ComboProp(String name) {
        super(name, "combo", null);
    }

    public void addItem(String value, String name) {
        comboItems.add(new ValueMapItem(value, new LocaleString(name)));
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }

    /** The display name of the item whose value is given, or null. */
    public String getItemByName(String value) {
        for (ValueMapItem item : comboItems) {
            if (item.getValue().equals(value)) {
                return item.getName().getLocaleValue();
            }
        }
        return null;
    }
}
