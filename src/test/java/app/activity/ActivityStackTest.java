/*
 * Robolectric tests for the ActivityStack singleton. Activities are launched for real and
 * registered by hand. The tests then check the stack order, and which activities each finish
 * method marks as finishing.
 */
package app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityStackTest {
    public static class First extends Activity {
    }

    public static class Second extends Activity {
    }

    private final ActivityStack stack = ActivityStack.getInstance();

    @Before
    public void clear() {
        // The singleton outlives each test, so its stack is emptied before every test.
        stack.activityStack.clear();
    }

    private static Activity open(Class<? extends Activity> type) {
        // setup drives the activity through its start lifecycle before it is registered.
        Activity activity = Robolectric.buildActivity(type).setup().get();
        ActivityStack.registerActivity(activity);
        return activity;
    }

    private static List<Boolean> finished(Activity... activities) {
        Boolean[] result = new Boolean[activities.length];
        for (int i = 0; i < activities.length; i++) {
            result[i] = activities[i].isFinishing();
        }
        return Arrays.asList(result);
    }

    @Test
    public void registeredScreensStackAndUnregister() {
        // Called on the empty stack, where it must not throw.
        stack.checkTop();
        Activity first = open(First.class);
        Activity second = open(Second.class);
        // A null registration must leave the stack unchanged, so second stays on top.
        ActivityStack.registerActivity(null);
        assertSame(second, stack.getTopActivity());
        assertSame(first, stack.getPreviousActivity());
        assertTrue(stack.isRootActivity(First.class));
        ActivityStack.unregisterActivity(first);
        assertEquals(1, stack.getStackSize());
        assertFalse(stack.hasActivity(First.class));
    }

    @Test
    public void finishRulesWalkFromTheTop() {
        Activity a = open(First.class);
        Activity b = open(Second.class);
        Activity c = open(First.class);
        Activity d = open(Second.class);
        // The stack is a, b, c, d, and c is the topmost First; only d, which is above c, is
        // finished.
        stack.finishAboveClass(First.class);
        assertEquals(Arrays.asList(false, false, false, true), finished(a, b, c, d));
        // Finishing up to First reaches c and includes it.
        stack.finishUpTo(First.class);
        assertEquals(Arrays.asList(false, false, true, true), finished(a, b, c, d));
        // Every activity that is not a First is finished, which adds b; a and c are First.
        stack.finishActivitiesExcept(new HashSet<Class>(Arrays.asList(First.class)));
        assertEquals(Arrays.asList(false, true, true, true), finished(a, b, c, d));
        // Finishing marks activities but leaves them on the stack, so all 4 remain.
        assertEquals(4, stack.getStackSize());
        // Everything except a is removed, leaving 1 entry.
        stack.finishAllExcept(a);
        assertEquals(Arrays.asList(false, true, true, true), finished(a, b, c, d));
        assertEquals(1, stack.getStackSize());
        stack.finishAll();
        assertTrue(a.isFinishing());
        assertEquals(0, stack.getStackSize());
    }
}
