/* Stand-in for the platform's field control: its property and must-input flag (recorded by the view). */
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;

public class FieldEdit extends Control {
    public IDataEntityProperty getProperty() {
        return view.getModel().getDataEntity().getDataEntityType().getProperties().get(key);
    }

    public void setMustInput(boolean mustInput) {
        ((FormView) view).record("setMustInput", "control", key, "mustInput", mustInput);
    }
}
