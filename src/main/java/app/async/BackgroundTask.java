/*
 * Base for work that runs off the main thread and then reports back on it. start(mode) picks an
 * AsyncExecutor pool by mode and runs the matching empty hook there at background priority. In a
 * finally block it then sends onDone to the main thread, which calls onComplete unless cancel was
 * called. Subclasses override the hook for the mode they start with, plus onComplete.
 */
package app.async;

import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask {
    public static final int MODE_SINGLE = 0;
    public static final int MODE_NETWORK = 1;
    public static final int MODE_IO = 2;

    /**
     * Null until start runs; each call to start replaces it, so cancel reaches only the latest
     * submission.
     */
    private Future future;
    /**
     * Written by cancel on any thread and read by onDone on the main thread.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();


    public BackgroundTask() {
    }

    public void runSingleTask(){

    }

    public void runNetworkTask(){

    }

    public void runIoTask(){

    }

    /**
     * 任务完成时，会通知UI线程，可去刷新View
     */
    public abstract void onComplete();


    /**
     * Any mode value other than MODE_NETWORK or MODE_SINGLE falls back to the IO pool.
     */
    public BackgroundTask start(int mode) {
        switch (mode) {
            case MODE_NETWORK:
                future = AsyncExecutor.submitNetwork(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        try {
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                            runNetworkTask();
                        } finally {
                            AsyncExecutor.runOnMain(onDone);
                        }
                        return new Object();
                    }
                });
                break;
            case MODE_SINGLE:
                future = AsyncExecutor.submitSingle(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        try {
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                            runSingleTask();
                        } finally {
                            AsyncExecutor.runOnMain(onDone);
                        }
                        return new Object();
                    }
                });
                break;
            case MODE_IO:
            default:
                future = AsyncExecutor.submitIo(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        try {
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                            runIoTask();
                        } finally {
                            AsyncExecutor.runOnMain(onDone);
                        }
                        return new Object();
                    }
                });
                break;
        }

        return this;
    }

    /**
     * The flag is set first, so an onDone that is already posted still skips onComplete. Returns
     * false if start was never called.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled.set(true);

        return future != null ? future.cancel(mayInterruptIfRunning) : false;
    }

    /**
     * Checks the flag when it runs on the main thread, not when it was posted.
     */
    private final Runnable onDone = new Runnable() {
        @Override
        public void run() {
            if (!cancelled.get()) {
                onComplete();
            }
        }
    };
}
