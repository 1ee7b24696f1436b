/* Stand-in for the suite's extension-plugin factory: the host has no extensions, so every proxy is empty. */
package kd.wtc.wtbs.business.extplugin;

import java.util.ArrayList;

public class WTCPluginProxyFactory {

    public static <T> WTCPluginProxy<T> create(Class<T> pluginClass, String caseNumber) {
        return new WTCPluginProxy<>(new ArrayList<>(0));
    }
}
