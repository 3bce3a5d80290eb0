/* Stands in for the platform's kd.bos.logging.Log: a logger writing to standard error. */
package kd.bos.logging;

public interface Log {
    void debug(String msg);

    void debug(String format, Object... args);

    void info(String msg);

    void info(String format, Object... args);

    void warn(String msg);

    void warn(String format, Object... args);

    void warn(String msg, Throwable e);

    void error(String msg);

    void error(String format, Object... args);

    void error(String msg, Throwable e);

    void error(Throwable e);
}
