// Stand-in of the platform: a logger writing to stderr.
package kd.bos.logging;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    /**
     * This stub prints every level, debug included, straight to stderr with no level filter,
     * unlike the platform logger.
     */
    private void write(String level, String message, Object... args) {
        StringBuilder s = new StringBuilder(String.valueOf(message));
        Throwable error = null;
        for (Object arg : args) {
            int at = s.indexOf("{}");
            if (arg instanceof Throwable && at < 0) {
                error = (Throwable) arg;
            } else if (at >= 0) {
                s.replace(at, at + 2, String.valueOf(arg));
            }
        }
        System.err.println(level + " " + name + " - " + s);
        if (error != null) {
            error.printStackTrace(System.err);
        }
    }

    public void info(String message, Object... args) {
        write("INFO", message, args);
    }

    public void warn(String message, Object... args) {
        write("WARN", message, args);
    }

    public void debug(String message, Object... args) {
        write("DEBUG", message, args);
    }

    public void error(String message, Object... args) {
        write("ERROR", message, args);
    }

    public void error(Throwable error) {
        write("ERROR", error.getMessage(), error);
    }
}
