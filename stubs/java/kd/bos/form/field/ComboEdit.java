/* Stand-in for the platform's combo control: replacing its items is recorded by the view. */
package kd.bos.form.field;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mvc.form.FormView;

public class ComboEdit extends FieldEdit {
    public void setComboItems(List<ComboItem> items) {
        Map<String, String> shown = new LinkedHashMap<>();
        items.forEach(item -> shown.put(item.getValue(), String.valueOf(item.getCaption())));
        ((FormView) view).record("setComboItems", "control", key, "items", shown);
    }
}
