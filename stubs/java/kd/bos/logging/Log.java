/* Stand-in for the platform's logger interface. */
package kd.bos.logging;

public interface Log {

    boolean isDebugEnabled();

    boolean isInfoEnabled();

    void debug(String msg, Object... args);

    void info(String msg, Object... args);

    void warn(String msg, Object... args);

    void error(String msg, Throwable t);

    void error(Throwable t);
}
