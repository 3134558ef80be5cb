/*
 * Keeps a process-wide stack of live activities so that callers can finish groups of screens at
 * once. Entries are pushed by addActivity or pushActivity and removed by removeActivity or
 * popActivity. Index 0 is the oldest entry and the last element is the top. The single instance is
 * created lazily in getInstance with no synchronization. finishAll and finishAllAndAdd pop entries
 * as they finish them, and finishAndRemoveOf removes the ones it finishes. The other finish
 * methods only call finish and leave the entries on the stack.
 */
package com.quatatec.credit.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

public class ActivityStack {
	
	private static ActivityStack instance;

	private ActivityStack() {
	}

	public static ActivityStack getInstance() {
		if (instance == null)
			instance = new ActivityStack();
		return instance;
	}

	public Stack<Activity> activities = new Stack<Activity>();

	public void checkTop() {
		Activity activity = activities.isEmpty() ? null : getTopActivity();
		if (activity != null) {
		}
	}

	public void removeActivity(Activity activity) {
		if (activity != null)
			activities.remove(activity);
	}

	/**
	 * Vector.lastElement throws NoSuchElementException on an empty stack, so callers check isEmpty
	 * first, as checkTop does.
	 */
	public Activity getTopActivity() {
		return activities.lastElement();
	}

	public void addActivity(Activity task) {
		if (task != null)
			activities.add(task);
	}

	/**
	 * Pops every entry and finishes each one except the given activity, which is spared even if it
	 * was already on the stack. It is then pushed, so it ends as the only entry. A null argument
	 * just clears the stack.
	 */
	public void finishAllAndAdd(Activity activity) {
		while (activities.size() > 0) {
			Activity task = activities.pop();
			if (task != null && task != activity)
				task.finish();
		}
		addActivity(activity);
	}

	public void finishAll() {
		while (activities.size() > 0) {
			Activity task = activities.pop();
			if (task != null)
				task.finish();
		}
	}

	/**
	 * Matches by exact runtime class, so subclasses of a listed class are not finished. Matches
	 * are collected from the top down and then finished in that order.
	 */
	public void finishActivitiesOf(HashSet<Class> activitiesNeedFinish) {
		int size = activities.size();
		List<Activity> activitiesToRemove = new ArrayList<Activity>();
		for (int i = size - 1; i >= 0; i--) {
			Activity activity = activities.elementAt(i);
			if (activitiesNeedFinish.contains(activity.getClass()))
				activitiesToRemove.add(activity);
		}
		for (Activity activity : activitiesToRemove) {
			activity.finish();
		}
	}

	public void finishAndRemoveOf(HashSet<Class> activitiesNeedFinish) {
		int size = activities.size();
		List<Activity> activitiesToRemove = new ArrayList<Activity>();
		// Matches are gathered first because removeActivity shrinks the stack, which would shift
		// the indexes of this loop.
		for (int i = size - 1; i >= 0; i--) {
			Activity activity = activities.elementAt(i);
			if (activitiesNeedFinish.contains(activity.getClass()))
				activitiesToRemove.add(activity);
		}
		for (Activity activity : activitiesToRemove) {
			removeActivity(activity);
			activity.finish();
		}
	}

	/**
	 * Finishes from the top down to and including the nearest instance of target. With [A,B,C] and
	 * target B, C and then B are finished and A stays. With no match, every entry is finished.
	 */
	public void finishThrough(Class target) {
		int size = activities.size();
		List<Activity> activitiesToRemove = new ArrayList<Activity>();
		for (int i = size - 1; i >= 0; i--) {
			Activity activity = activities.elementAt(i);
			activitiesToRemove.add(activity);
			if (target.equals(activity.getClass())) {
				break;
			}
		}
		for (Activity activity : activitiesToRemove) {
			activity.finish();
		}
	}

	/**
	 * Like finishThrough, but the target itself is kept. With [A,B,C] and target B, only C is
	 * finished. Null entries are skipped.
	 */
	public void finishUntil(Class target) {
		int size = activities.size();
		List<Activity> activitiesToRemove = new ArrayList<Activity>();
		for (int i = size - 1; i >= 0; i--) {
			Activity activity = activities.elementAt(i);
			if (activity == null) {
				continue;
			}
			if (target.equals(activity.getClass())) {
				break;
			} else {
				activitiesToRemove.add(activity);
			}
		}
		for (Activity activity : activitiesToRemove) {
			activity.finish();
		}
	}

	public boolean hasActivity(Class target) {
		int size = activities.size();
		for (int i = 0; i < size; i++) {
			Activity activity = activities.elementAt(i);
			// Compares class names rather than Class objects, unlike the other lookups here.
			if (target.getName().equals(activity.getClass().getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Finishes every entry whose exact class is not in the set, top first.
	 */
	public void finishActivitiesExcept(HashSet<Class> activitiesNeedPreserved) {
		int size = activities.size();
		List<Activity> activitiesToRemove = new ArrayList<Activity>();
		for (int i = size - 1; i >= 0; i--) {
			Activity activity = activities.elementAt(i);
			if (!activitiesNeedPreserved.contains(activity.getClass()))
				activitiesToRemove.add(activity);
		}
		for (Activity activity : activitiesToRemove) {
			activity.finish();
		}
	}

	public int getStackSize() {
		return activities == null ? 0 : activities.size();
	}

	/**
	 * True only when the first entry pushed that is still on the stack has exactly the target's
	 * class.
	 */
	public boolean isBottom(Class target) {
		return activities.size() > 0
				&& target.equals(activities.get(0).getClass());
	}

	/**
	 * Returns the entry just below the top, or null when the stack holds fewer than two.
	 */
	public Activity getPreviousActivity() {
		return activities.size() > 1 ? activities
				.elementAt(activities.size() - 2) : null;
	}

	
	public static void pushActivity(Activity activity){
		ActivityStack.getInstance().addActivity(activity);
	}


	
	public static void onStarted(Activity activity){
	}

	public static void onResumed(Activity activity){
	}

	public static void onPaused(Activity activity){
	}

	public static void onStopped(Activity activity){
	}

	
	public static void popActivity(Activity activity){
		ActivityStack.getInstance().removeActivity(activity);
	}


}
