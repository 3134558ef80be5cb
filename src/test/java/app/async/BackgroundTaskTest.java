/*
 * Tests BackgroundTask.start in each mode. The hook that matches the mode must run on that mode's
 * pool. onComplete must run on the main thread even when the hook throws. The hook's thread is
 * compared with the thread that AsyncExecutor gives to a job submitted to the same pool
 * afterwards.
 */
package app.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.quatatec.location.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    /**
     * Records each hook's name and the thread it ran on, and can be set to throw after recording.
     */
    static class Task extends BackgroundTask {
        final List<String> hooks = new ArrayList<>();
        /**
         * Volatile because the hook writes it on a pool thread and the test reads it on its own
         * thread.
         */
        volatile Thread thread;
        volatile boolean completed;
        /**
         * Not volatile; it is only read after the volatile completed flag has been seen as true.
         */
        Thread completedOn;
        boolean fail;

        private void ran(String hook) {
            hooks.add(hook);
            thread = Thread.currentThread();
            if (fail) {
                throw new IllegalStateException(hook);
            }
        }

        @Override
        public void runSingleTask() {
            ran("single");
        }

        @Override
        public void runNetworkTask() {
            ran("network");
        }

        @Override
        public void runIoTask() {
            ran("io");
        }

        @Override
        public void onComplete() {
            completedOn = Thread.currentThread();
            completed = true;
        }
    }

    /**
     * Waits up to 3000 ms for onComplete, then requires that it ran on the main looper's thread.
     */
    private static Task run(int mode, boolean fail) {
        Task task = new Task();
        task.fail = fail;
        task.start(mode);
        assertTrue(AppDriver.waitFor(() -> task.completed, 3000));
        assertEquals(Looper.getMainLooper().getThread(), task.completedOn);
        return task;
    }

    private static Thread threadOf(java.util.concurrent.Future<Thread> future) throws Exception {
        return future.get();
    }

    @Test
    public void eachModeRunsItsOwnHookOnItsOwnPool() throws Exception {
        Callable<Thread> current = new Callable<Thread>() {
            @Override
            public Thread call() {
                return Thread.currentThread();
            }
        };
        Task single = run(BackgroundTask.MODE_SINGLE, false);
        assertEquals("[single]", single.hooks.toString());
        // The next job on the single pool must run on the same thread as the hook.
        assertEquals(threadOf(AsyncExecutor.submitSingle(current)), single.thread);
        Task network = run(BackgroundTask.MODE_NETWORK, false);
        assertEquals("[network]", network.hooks.toString());
        assertEquals(threadOf(AsyncExecutor.submitNetwork(current)), network.thread);
        Task io = run(BackgroundTask.MODE_IO, false);
        assertEquals("[io]", io.hooks.toString());
        // The IO hook must have run on neither of those threads.
        assertNotEquals(single.thread, io.thread);
        assertNotEquals(network.thread, io.thread);
        // An unknown mode such as 7 runs the IO hook.
        assertEquals("[io]", run(7, false).hooks.toString());
    }

    @Test
    public void throwingHookStillCompletesAndCancelSuppressesOnComplete() throws Exception {
        // A throwing hook still reaches onComplete, because run waits for it.
        assertEquals("[network]", run(BackgroundTask.MODE_NETWORK, true).hooks.toString());
        Task task = new Task();
        // cancel returns false before start, yet the test still requires that the later run skips
        // onComplete.
        assertFalse(task.cancel(false));
        task.start(BackgroundTask.MODE_SINGLE);
        // Waiting for an empty job on the single pool lets that pool get past the task before its
        // hooks are checked.
        AsyncExecutor.submitSingle(new Callable<Object>() {
            @Override
            public Object call() {
                return null;
            }
        }).get();
        // A condition that never holds turns this into a plain 200 ms pause, giving onComplete
        // time to fire if it were going to.
        AppDriver.waitFor(() -> false, 200);
        assertEquals("[single]", task.hooks.toString());
        assertFalse(task.completed);
    }
}
