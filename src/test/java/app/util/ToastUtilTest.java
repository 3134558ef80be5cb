/*
 * Checks ToastUtil against Robolectric's main looper, whose clock the tests advance by hand with
 * idleFor. A long show is kept on screen by showing the toast again on a timer until its duration
 * ends, and then the toast is cancelled. A newer toast runs its own timer, and a call from another
 * thread is posted to the main thread.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilTest {

    @Test
    public void showsTextKeepsItUpAndHidesAfterTheDuration() {
        ToastUtil.show("");
        assertNull(ShadowToast.getLatestToast());
        ToastUtil.show("hello", 5000);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        Toast toast = ShadowToast.getLatestToast();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        // After 4100 ms of a 5000 ms show the count is three, the first show plus two repeats;
        // once 5000 ms have passed the toast is cancelled, and no further shows follow.
        assertEquals(3, ShadowToast.shownToastCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(true, shadowOf(toast).isCancelled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void aNewToastKeepsItsOwnDurationAndOneReshowLoop() {
        ToastUtil.show("first", 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        ToastUtil.show("second", 5000);
        Toast second = ShadowToast.getLatestToast();
        int shown = ShadowToast.shownToastCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertFalse(shadowOf(second).isCancelled());
        // Two more shows and no cancel for the second toast mean the first toast's timer no longer
        // cancels the newer one.
        assertEquals(shown + 2, ShadowToast.shownToastCount());
    }

    @Test
    public void showFromAWorkerThreadShowsOnTheMainThread() throws InterruptedException {
        Thread worker = new Thread(() -> ToastUtil.show("from worker"));
        worker.start();
        worker.join();
        // The toast appears once the main looper has run what the worker posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("from worker", ShadowToast.getTextOfLatestToast());
    }
}
