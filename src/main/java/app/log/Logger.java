package app.log;

import com.vellevex.base.util.LogConfig;

/**
 * Thin facade. Each call goes to whatever printer LogConfig holds at call time, and the printer's
 * return value is passed back.
 */
public class Logger {

    public static int verbose(String tag, String msg) {
        return LogConfig.getLogPrinter().verbose(tag, msg);
    }

    public static int debug(String tag, String msg) {
        return LogConfig.getLogPrinter().debug(tag, msg);
    }

    public static int info(String tag, String msg) {
        return LogConfig.getLogPrinter().info(tag, msg);
    }

    public static int warn(String tag, String msg) {
        return LogConfig.getLogPrinter().warn(tag, msg);
    }

    public static int error(String tag, String msg, Throwable throwable) {
        return LogConfig.getLogPrinter().error(tag, msg, throwable);
    }

}
