/* Stand-in for the suite's extension-plugin proxy: calls each registered extension of one interface. */
package kd.wtc.wtbs.business.extplugin;

import java.util.List;
import java.util.function.Consumer;

public class WTCPluginProxy<T> {

    private final List<T> plugins;

    public WTCPluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    /** Runs the action on every registered extension. */
    public void invokeReplace(Consumer<T> action) {
        plugins.forEach(action);
    }
}
