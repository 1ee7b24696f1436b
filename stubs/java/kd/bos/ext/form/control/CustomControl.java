/* Stand-in for the platform's custom control: data set on it goes to the client (recorded by the view). */
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;

public class CustomControl extends Control {
    public void setData(Object data) {
        ((FormView) view).record("setData", "control", key, "data", data);
    }
}
