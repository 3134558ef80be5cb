package app.log;

/**
 * Output sink that app.log.Logger forwards each level's tag, message and throwable to.
 */
public interface LogPrinter {
    int verbose(String tag, String msg);

    int error(String tag, String msg, Throwable throwable);

    int debug(String tag, String msg);

    int info(String tag, String msg);

    int warn(String tag, String msg);
}
