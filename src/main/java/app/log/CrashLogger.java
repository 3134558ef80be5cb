package app.log;

import com.vellevex.base.util.Logger;

/**
 * The handler is fetched from Logger on every call, so the current one is always used.
 */
public class CrashLogger {
    public static void report(Throwable throwable) {
        Logger.getExceptionHandler().onThrowable(throwable);
    }
}
