/*
 * Checks how AsyncExecutor hands work to the main thread while Robolectric keeps the main looper
 * paused. Work posted from the main thread runs inline, work posted from other threads is queued,
 * and delayed work waits for the looper clock.
 */
package app.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AsyncExecutorTest {

    @Test
    public void runOnMainIsImmediateOnMainQueuedElsewhereAndPostDelayedWaits() throws Exception {
        final List<String> ran = new ArrayList<>();
        AsyncExecutor.runOnMain(new Runnable() {
            @Override
            public void run() {
                ran.add("main");
            }
        });
        // The test itself runs on the main thread, so runOnMain ran the task before returning.
        assertEquals("[main]", ran.toString());
        AsyncExecutor.submitIo(new Callable<Object>() {
            @Override
            public Object call() {
                AsyncExecutor.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        ran.add(Thread.currentThread() == Looper.getMainLooper().getThread() ? "queued" : "wrong");
                    }
                });
                return null;
            }
        }).get();
        // get waits for the IO job, but that job only queued the task, so the task has not run
        // yet.
        assertEquals(1, ran.size());
        // Idling the main looper runs the queued task on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[main, queued]", ran.toString());
        AsyncExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                ran.add("later");
            }
        }, 1000);
        // 999 ms of looper time leaves the 1000 ms delay unmet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(2, ran.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("later", ran.get(2));
        try {
            // A null task must throw NullPointerException; if the call returns, the next line
            // fails the test.
            AsyncExecutor.executeSingle(null);
            assertTrue(false);
        } catch (NullPointerException expected) {
        }
    }
}
