package app.log;

import com.vellevex.base.util.LogConfig;

/**
 * The handler is fetched from LogConfig on every call, so the current one is always used.
 */
public class CrashLogger {
    public static void report(Throwable throwable) {
        LogConfig.getExceptionHandler().onThrowable(throwable);
    }
}
