/*
 * Stands in for the platform's kd.bos.logging.LogFactory: loggers that write "{}"-formatted lines
 * to standard error. The system property kd.log.level (DEBUG, INFO, WARN, ERROR; default WARN)
 * sets the lowest level written.
 */
package kd.bos.logging;

import java.util.Arrays;

public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> cls) {
        return new StdErrLog(cls.getSimpleName());
    }

    private static final class StdErrLog implements Log {
        private static final String[] LEVELS = {"DEBUG", "INFO", "WARN", "ERROR"};
        private final String name;

        StdErrLog(String name) {
            this.name = name;
        }

        private static boolean enabled(int level) {
            String min = System.getProperty("kd.log.level", "WARN").toUpperCase();
            return level >= Math.max(0, Arrays.asList(LEVELS).indexOf(min));
        }

        private void write(int level, String format, Object[] args) {
            if (!enabled(level)) {
                return;
            }
            Throwable t = null;
            StringBuilder sb = new StringBuilder();
            int argIndex = 0;
            String text = String.valueOf(format);
            int pos = 0;
            while (true) {
                int i = text.indexOf("{}", pos);
                if (i < 0 || args == null || argIndex >= args.length) {
                    sb.append(text.substring(pos));
                    break;
                }
                sb.append(text, pos, i).append(args[argIndex++]);
                pos = i + 2;
            }
            if (args != null) {
                for (; argIndex < args.length; argIndex++) {
                    if (args[argIndex] instanceof Throwable) {
                        t = (Throwable) args[argIndex];
                    } else {
                        sb.append(' ').append(args[argIndex]);
                    }
                }
            }
            System.err.println("[" + LEVELS[level] + "] " + name + " - " + sb);
            if (t != null) {
                t.printStackTrace();
            }
        }

        @Override
        public void debug(String msg) {
            write(0, msg, null);
        }

        @Override
        public void debug(String format, Object... args) {
            write(0, format, args);
        }

        @Override
        public void info(String msg) {
            write(1, msg, null);
        }

        @Override
        public void info(String format, Object... args) {
            write(1, format, args);
        }

        @Override
        public void warn(String msg) {
            write(2, msg, null);
        }

        @Override
        public void warn(String format, Object... args) {
            write(2, format, args);
        }

        @Override
        public void warn(String msg, Throwable e) {
            write(2, msg, new Object[] {e});
        }

        @Override
        public void error(String msg) {
            write(3, msg, null);
        }

        @Override
        public void error(String format, Object... args) {
            write(3, format, args);
        }

        @Override
        public void error(String msg, Throwable e) {
            write(3, msg, new Object[] {e});
        }

        @Override
        public void error(Throwable e) {
            write(3, String.valueOf(e), new Object[] {e});
        }
    }
}
