/* Stand-in for the platform's tab container: activating a tab page is recorded by the view. */
package kd.bos.form.container;

import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;

public class Tab extends Control {
    public void activeTab(String tabKey) {
        ((FormView) view).record("activeTab", "control", key, "tab", tabKey);
    }
}
