/*
 * Checks the double-press exit rule of ExitHelper.handleBackPress on a plain FragmentActivity. A
 * first press shows a toast, and the activity finishes only if the next press comes soon enough
 * after it. The last press time is a static field, which the test moves back by reflection.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ExitHelperTest {

    @Test
    public void secondPressWithinThreeSecondsExits() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ExitHelper.handleBackPress(activity);
        assertEquals("再按一次退出定位助手", ShadowToast.getTextOfLatestToast());
        // Moving the stored time 3100 ms into the past puts the next press outside the
        // three-second window, so it acts as a first press again and shows a second toast.
        ReflectionHelpers.setStaticField(ExitHelper.class, "lastBackPressTime", System.currentTimeMillis() - 3100);
        ExitHelper.handleBackPress(activity);
        assertFalse(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        ExitHelper.handleBackPress(activity);
        assertTrue(activity.isFinishing());
        // The exiting press also cancels the hint toast that is still showing.
        assertTrue(org.robolectric.Shadows.shadowOf(ShadowToast.getLatestToast()).isCancelled());
    }
}
