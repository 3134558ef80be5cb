/*
 * Tests ActivityStack, the shared record of live BaseActivity screens. Activities built through
 * Robolectric push themselves on create and drop out on destroy, and the finish helpers mark
 * entries as finishing by walking down from the top. The stack instance is shared, so each test
 * first empties its list. The two empty subclasses exist only so the stack can be searched by
 * class.
 */
package com.quatatec.credit.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ActivityStackTest {
    public static class First extends BaseActivity {
    }

    public static class Second extends BaseActivity {
    }

    /**
     * Every test reuses this one instance, so clear() runs before each test and counts start from
     * an empty list.
     */
    private final ActivityStack stack = ActivityStack.getInstance();

    @Before
    public void clear() {
        stack.activities.clear();
    }

    private static Activity open(Class<? extends Activity> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    @Test
    public void screensArePushedOnCreateAndPoppedOnDestroy() {
        // Called while the stack is empty, so checkTop has to cope with no activity at all.
        stack.checkTop();
        ActivityController<First> first = Robolectric.buildActivity(First.class).setup();
        Activity second = open(Second.class);
        assertSame(second, stack.getTopActivity());
        assertSame(first.get(), stack.getPreviousActivity());
        assertTrue(stack.isBottom(First.class));
        // Destroying the lower screen removes it even though it is not on top, which leaves only
        // the second one.
        first.pause().stop().destroy();
        assertEquals(1, stack.getStackSize());
        assertFalse(stack.hasActivity(First.class));
    }

    @Test
    public void finishRulesWalkFromTheTop() {
        Activity a = open(First.class);
        Activity b = open(Second.class);
        Activity c = open(First.class);
        Activity d = open(Second.class);
        // The stack from bottom to top is a(First), b(Second), c(First), d(Second). finishUntil
        // walks down from d and stops at c, the first First, without finishing it, so only d is
        // marked.
        stack.finishUntil(First.class);
        assertEquals(Arrays.asList(false, false, false, true), finished(a, b, c, d));
        // finishUntil left d in the list: d is still on top and is a Second, so this walk stops at
        // d and c stays unfinished.
        stack.finishThrough(Second.class);
        assertEquals(Arrays.asList(false, false, false, true), finished(a, b, c, d));
        // This walk finishes d again, then finishes c because it is the First it stops on.
        stack.finishThrough(First.class);
        assertEquals(Arrays.asList(false, false, true, true), finished(a, b, c, d));
        // Finishes every Second and removes it from the list, so b and d go and only a and c
        // remain, giving a size of 2.
        stack.finishAndRemoveOf(new HashSet<Class>(Arrays.asList(Second.class)));
        assertEquals(Arrays.asList(false, true, true, true), finished(a, b, c, d));
        assertEquals(2, stack.getStackSize());
        // Finishes all remaining entries (a and c), then pushes c alone, so c is on top with
        // nothing below it.
        stack.finishAllAndAdd(c);
        assertEquals(Arrays.asList(true, true, true, true), finished(a, b, c, d));
        assertSame(c, stack.getTopActivity());
        assertNull(stack.getPreviousActivity());
    }

    /**
     * Reads isFinishing in argument order, so a failed assertion prints every flag at once.
     */
    private static java.util.List<Boolean> finished(Activity... activities) {
        Boolean[] result = new Boolean[activities.length];
        for (int i = 0; i < activities.length; i++) {
            result[i] = activities[i].isFinishing();
        }
        return Arrays.asList(result);
    }
}
