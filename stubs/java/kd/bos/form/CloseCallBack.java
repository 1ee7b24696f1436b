/* Stand-in for the platform's close callback: the action id and the parent plug-in class that receives it. */
package kd.bos.form;

import kd.bos.form.plugin.AbstractFormPlugin;

public class CloseCallBack {
    private String className;
    private String actionId;

    public CloseCallBack(AbstractFormPlugin plugin, String actionId) {
        this.className = plugin.getClass().getName();
        this.actionId = actionId;
    }

    public String getClassName() {
        return className;
    }

    public String getActionId() {
        return actionId;
    }
}
