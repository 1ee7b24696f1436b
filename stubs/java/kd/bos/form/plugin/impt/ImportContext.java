/* Stand-in for the platform's import wizard context: the wizard view (field "view") and the import options. */
package kd.bos.form.plugin.impt;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;

public class ImportContext {
    private final IFormView view;
    private final Map<String, Object> options = new HashMap<>();

    public ImportContext(IFormView view) {
        this.view = view;
    }

    public void addOption(String key, Object value) {
        options.put(key, value);
    }

    public Object getOption(String key) {
        return options.get(key);
    }
}
