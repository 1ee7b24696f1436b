/*
 * Stand-in for the suite's application context: beans are the classes' singletons, and the
 * suite parameters are read from the host's "host_param" rows.
 */
package kd.wtc.wtbs.common.helper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.host.Store;

public final class WTCAppContextHelper {

    private static final Map<Class<?>, Object> BEANS = new ConcurrentHashMap<>();
    /** Classes whose getInstance() is running, so a getInstance() that asks for its own bean does not loop. */
    private static final ThreadLocal<Set<Class<?>>> CREATING = ThreadLocal.withInitial(HashSet::new);

    private WTCAppContextHelper() {
    }

    /**
     * The class's getInstance() singleton. A class that asks for its own bean while it is being
     * initialised (getInstance() still null) gets one instance built by its no-argument constructor.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getBean(Class<T> clazz) {
        Object bean = BEANS.get(clazz);
        if (bean != null) {
            return (T) bean;
        }
        try {
            if (CREATING.get().add(clazz)) {
                try {
                    Method getInstance = clazz.getMethod("getInstance");
                    bean = getInstance.invoke(null);
                } catch (NoSuchMethodException e) {
                    bean = null;
                } finally {
                    CREATING.get().remove(clazz);
                }
            }
            if (bean == null) {
                Constructor<T> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                bean = constructor.newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create bean " + clazz.getName(), e);
        }
        Object prev = BEANS.putIfAbsent(clazz, bean);
        return (T) (prev != null ? prev : bean);
    }

    public static WTCParam getWTCParamWithProjectCompat() {
        return new WTCParam();
    }

    /** The suite parameters: host_param rows by key. */
    public static class WTCParam {

        public Integer getInteger(String key, Integer dflt) {
            Object value = Store.param(key, null);
            return value == null || String.valueOf(value).trim().isEmpty() ? dflt : Integer.valueOf(String.valueOf(value).trim());
        }

        public String getString(String key, String dflt) {
            Object value = Store.param(key, null);
            return value == null || String.valueOf(value).trim().isEmpty() ? dflt : String.valueOf(value).trim();
        }

        public Boolean getBoolean(String key, Boolean dflt) {
            Object value = Store.param(key, null);
            if (value == null || String.valueOf(value).trim().isEmpty()) {
                return dflt;
            }
            String text = String.valueOf(value).trim();
            return "true".equalsIgnoreCase(text) || "1".equals(text);
        }
    }
}
