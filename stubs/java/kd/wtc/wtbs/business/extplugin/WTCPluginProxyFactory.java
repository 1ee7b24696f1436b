/*
 * Stand-in for the suite's extension-plugin factory: the extensions of a case are the classes that
 * the host parameter "ext.<case number>" names (comma-separated); those of the asked interface are
 * created, in that order. No parameter: no extension.
 */
package kd.wtc.wtbs.business.extplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.host.Store;

public class WTCPluginProxyFactory {

    public static <T> WTCPluginProxy<T> create(Class<T> pluginClass, String caseNumber) {
        List<T> plugins = new ArrayList<>(2);
        Object classNames = Store.param("ext." + caseNumber, null);
        for (String className : classNames == null ? new String[0] : String.valueOf(classNames).split(",")) {
            try {
                Object plugin = Class.forName(className.trim()).getDeclaredConstructor().newInstance();
                if (pluginClass.isInstance(plugin)) {
                    plugins.add(pluginClass.cast(plugin));
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create extension " + className, e);
            }
        }
        return new WTCPluginProxy<>(plugins);
    }
}
