/*
 * Gives the app three shared thread pools and a way to reach the main thread. The submit methods
 * return the task's Future, while the execute methods queue the task and drop the Future. Every
 * entry point rejects a null task with NullPointerException through Checks.checkNotNull before
 * queueing. The io pool holds twice the processor count, so 4 processors give 8 threads. The
 * network pool keeps one core thread, and ThreadPoolExecutor adds threads only when its queue
 * refuses a task, which this unbounded queue does not. runOnMain and postDelayed use one Handler
 * bound to the main Looper.
 */
package app.async;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncExecutor {
    private static final String TAG = "Async";

    private final static Handler mainHandler = new Handler(Looper.getMainLooper());
    private final static int cpuCount = Runtime.getRuntime().availableProcessors();
    private final static int KEEP_ALIVE_SECONDS = 60;

    //cpu * 2 线程池
    final static ExecutorService ioExecutor = Executors.newFixedThreadPool(cpuCount * 2);
    //允许1个核心线程
    static final ExecutorService networkExecutor =
            new ThreadPoolExecutor(1, cpuCount + 1,
                    KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
    /**
     * Runs tasks one at a time, in submission order.
     */
    final static ExecutorService singleExecutor = Executors.newSingleThreadExecutor();

    public static <T> Future<T> submitNetwork(@NonNull Callable<T> task) {
        Checks.checkNotNull(task);

        return networkExecutor.submit(task);
    }

    public static void executeNetwork(Runnable task) {
        Checks.checkNotNull(task);
        networkExecutor.submit(task);
    }

    public static <T> Future<T> submitIo(Callable<T> task) {
        Checks.checkNotNull(task);

        return ioExecutor.submit(task);
    }

    public static void executeIo(Runnable task) {
        Checks.checkNotNull(task);

        ioExecutor.submit(task);
    }

    public static <T> Future<T> submitSingle(Callable<T> task) {
        Checks.checkNotNull(task);

        return singleExecutor.submit(task);
    }

    public static void executeSingle(Runnable task) {
        Checks.checkNotNull(task);

        singleExecutor.submit(task);
    }

    public static void runOnMain(Runnable runnable) {
        Checks.checkNotNull(runnable);

        // On the main thread the runnable runs inline and finishes before runOnMain returns. From
        // any other thread it is queued and runs later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void postDelayed(Runnable runnable, long delay) {
        Checks.checkNotNull(runnable);

        // Always posts, even from the main thread; the delay is in milliseconds.
        mainHandler.postDelayed(runnable, delay);
    }


    private AsyncExecutor() {

    }
}
