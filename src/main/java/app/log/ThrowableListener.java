package app.log;

/**
 * Receives throwables passed to it, such as those reported by CrashLogger.
 */
public interface ThrowableListener {
    void onThrowable(Throwable throwable);
}
