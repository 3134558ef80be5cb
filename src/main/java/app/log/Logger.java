package app.log;

import static com.vellevex.base.util.Logger.getLogPrinter;

/**
 * Thin facade. Each call goes to whatever printer com.vellevex.base.util.Logger holds at call time, and the printer's
 * return value is passed back.
 */
public class Logger {

    public static int verbose(String tag, String msg) {
        return getLogPrinter().verbose(tag, msg);
    }

    public static int debug(String tag, String msg) {
        return getLogPrinter().debug(tag, msg);
    }

    public static int info(String tag, String msg) {
        return getLogPrinter().info(tag, msg);
    }

    public static int warn(String tag, String msg) {
        return getLogPrinter().warn(tag, msg);
    }

    public static int error(String tag, String msg, Throwable throwable) {
        return getLogPrinter().error(tag, msg, throwable);
    }

}
