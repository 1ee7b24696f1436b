/* Stand-in for the platform's log factory: silent unless the system property "host.log" is set, then to stderr. */
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return getLog(clazz.getSimpleName());
    }

    public static Log getLog(String name) {
        return new Log() {
            private void print(String level, String msg, Object[] args) {
                if (System.getProperty("host.log") == null) {
                    return;
                }
                StringBuilder text = new StringBuilder(String.valueOf(msg));
                for (Object arg : args) {
                    int at = text.indexOf("{}");
                    if (at < 0) {
                        break;
                    }
                    text.replace(at, at + 2, String.valueOf(arg));
                }
                System.err.println(level + " " + name + " " + text);
            }

            @Override
            public boolean isDebugEnabled() {
                return System.getProperty("host.log") != null;
            }

            @Override
            public boolean isInfoEnabled() {
                return System.getProperty("host.log") != null;
            }

            @Override
            public void debug(String msg, Object... args) {
                print("DEBUG", msg, args);
            }

            @Override
            public void info(String msg, Object... args) {
                print("INFO", msg, args);
            }

            @Override
            public void warn(String msg, Object... args) {
                print("WARN", msg, args);
            }

            @Override
            public void error(String msg, Throwable t) {
                // Only the throwable's toString is printed here, with no stack trace, while the
                // platform's logger records the stack trace as well.
                print("ERROR", msg + " " + t, new Object[0]);
            }

            @Override
            public void error(Throwable t) {
                print("ERROR", String.valueOf(t), new Object[0]);
            }
        };
    }
}
