/*
 * Tracks live activities in one shared stack, where index 0 is the oldest entry and the last
 * element is the top. registerActivity and unregisterActivity add and drop entries. The finish
 * helpers walk from top to bottom, gather matches into a list, then call finish() on each in that
 * order. Apart from finishAll, finishAllExcept and finishAndRemoveOf, they leave the entries in
 * the stack. Class lookups compare exact runtime classes, so a subclass never matches its parent.
 */
package app.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

public class ActivityStack {
    /**
     * Created lazily by getInstance, and every static helper goes through this one instance.
     */
    private static ActivityStack instance;
    /**
     * pushActivity does not check for duplicates, so the same activity can sit here more than
     * once.
     */
    public Stack<Activity> activityStack;

    private ActivityStack() {
        activityStack = new Stack<>();
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void checkTop() {
        Activity top = activityStack.isEmpty() ? null : activityStack.lastElement();
        if (top == null) {
        }
    }

    /**
     * Stack.remove(Object) drops only the lowest equal entry, so an activity pushed twice keeps
     * one entry.
     */
    public void removeActivity(Activity activity) {
        if (null != activity) {
            activityStack.remove(activity);
        }
    }

    /**
     * Stack.lastElement throws NoSuchElementException on an empty stack, whereas
     * getPreviousActivity returns null instead.
     */
    public Activity getTopActivity() {
        return activityStack.lastElement();
    }

    public void pushActivity(Activity activity) {
        if (null != activity) {
            activityStack.add(activity);
        }
    }

    /**
     * Every entry is popped and all but the given one are finished. The given one is then pushed
     * back as the only entry. Passing null finishes everything and leaves the stack empty.
     */
    public void finishAllExcept(Activity activity) {
        Activity activityInList;
        while (activityStack.size() > 0) {
            activityInList = activityStack.pop();
            if (null != activityInList && activityInList != activity) {
                activityInList.finish();
            }
        }

        pushActivity(activity);
    }

    public void finishAll() {
        Activity activity;
        while (activityStack.size() > 0) {
            activity = activityStack.pop();
            if (null != activity) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes the topmost matches first, but the stack keeps their entries.
     */
    public void finishActivitiesOf(HashSet<Class> classes) {
        int size = activityStack.size();
        Activity activity;
        List<Activity> toBeFinished = new ArrayList<>();
        for (int i = size - 1; i >= 0; i--) {
            activity = activityStack.elementAt(i);
            if (classes.contains(activity.getClass())) {
                toBeFinished.add(activity);
            }
        }

        for (Activity toFinish : toBeFinished) {
            toFinish.finish();
        }
    }

    public void finishAndRemoveOf(HashSet<Class> classes) {
        int size = activityStack.size();
        Activity activity;
        List<Activity> toBeFinished = new ArrayList<>();
        for (int i = size - 1; i >= 0; i--) {
            activity = activityStack.elementAt(i);
            if (classes.contains(activity.getClass())) {
                toBeFinished.add(activity);
            }
        }

        // Each entry is taken off the stack just before finish() is called on it.
        for (Activity toFinish : toBeFinished) {
            removeActivity(toFinish);
            toFinish.finish();
        }
    }

    /**
     * Collects from the top down, including the first activity of the given class, then stops. For
     * example, with stack A,B,C,D and class B, it finishes D, C and B. With no match, every
     * activity is finished.
     */
    public void finishUpTo(Class activityClass) {
        int size = activityStack.size();
        Activity activity;
        List<Activity> activities = new ArrayList<>();
        for (int i = size - 1; i >= 0; i--) {
            activity = activityStack.elementAt(i);
            activities.add(activity);

            if (activityClass.equals(activity.getClass())) {
                break;
            }
        }

        for (Activity toFinish : activities) {
            toFinish.finish();
        }
    }

    /**
     * The walk stops before the match, so with A,B,C,D and class B only D and C are finished. Null
     * entries are skipped rather than collected.
     */
    public void finishAboveClass(Class activityClass) {
        int size = activityStack.size();
        Activity activity;
        List<Activity> activities = new ArrayList<>();
        for (int i = size - 1; i >= 0; i--) {
            activity = activityStack.elementAt(i);
            if (activity != null) {
                if (activityClass.equals(activity.getClass())) {
                    break;
                }
                activities.add(activity);
            }
        }

        for (Activity toFinish : activities) {
            toFinish.finish();
        }
    }

    public boolean hasActivity(Class activityClass) {
        int size = activityStack.size();
        Activity activity;
        boolean hasActivity = false;
        for (int i = 0; i < size; i++) {
            activity = activityStack.elementAt(i);
            // Compares class names rather than Class objects, unlike the other lookups.
            if (activityClass.getName().equals(activity.getClass().getName())) {
                hasActivity = true;
                break;
            }
        }

        return hasActivity;
    }

    /**
     * Finishes top-down every activity whose exact class is not excluded; the entries stay in the
     * stack.
     */
    public void finishActivitiesExcept(HashSet<Class> excludes) {
        int size = activityStack.size();
        Activity activity;
        List<Activity> toBeFinished = new ArrayList<>();
        for (int i = size - 1; i >= 0; i--) {
            activity = activityStack.elementAt(i);
            if (!excludes.contains(activity.getClass())) {
                toBeFinished.add(activity);
            }
        }

        for (Activity toFinish : toBeFinished) {
            toFinish.finish();
        }
    }

    public int getStackSize() {
        return activityStack == null ? 0 : activityStack.size();
    }

    public boolean isRootActivity(Class activityClass) {
        // True only when the bottom entry's class equals the argument; an empty stack gives false.
        return (activityStack.size() > 0 && activityClass.equals(activityStack.get(0).getClass()));
    }

    public Activity getPreviousActivity() {
        // Returns the entry just under the top: with three entries, index 1. Fewer than two
        // entries gives null.
        return activityStack.size() > 1 ? activityStack.elementAt(activityStack.size() - 2) : null;
    }


    //Due to the way activity stack is implemented,
    //activities are stored with last activity as the top one.
    public static void registerActivity(Activity activity) {
        // Appends to the end, so the newest registration becomes the top.
        getInstance().pushActivity(activity);
    }

    public static void onCreated(Activity activity) {

    }

    public static void onStarted(Activity activity) {

    }

    public static void onResumed(Activity activity) {

    }

    public static void onPaused(Activity activity) {

    }

    public static void unregisterActivity(Activity activity) {
        getInstance().removeActivity(activity);
    }
}
