/*
 * A single, lazily created instance holds the app's open activities in the order they were pushed.
 * popAllActivityExceptOne walks that list from the newest entry back and finishes every activity
 * whose exact class differs from the one given.
 */
package com.ul.truckman.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens that are open (every BaseActivity pushes itself in onCreate and pops itself in
 * onDestroy), so that a flow can close all of them at once and go back to one screen.
 */
public class BaseActivityManager {
    private static BaseActivityManager instance;
    private final List<Activity> activityStack = new ArrayList<Activity>();

    private BaseActivityManager() {
    }

    /**
     * Creates the one instance on the first call and returns that same object on every later call,
     * so its list lives as long as the process.
     */
    public static BaseActivityManager getScreenManager() {
        if (instance == null) {
            instance = new BaseActivityManager();
        }
        return instance;
    }

    /**
     * 入栈
     */
    public void pushActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 出栈（页面销毁时调用）
     */
    public void popActivity(Activity activity) {
        // remove matches by equals, which for activities is identity; popping an activity that is
        // not in the list does nothing.
        activityStack.remove(activity);
    }

    /**
     * 关闭除指定类型之外的所有页面
     */
    public void popAllActivityExceptOne(Class<?> cls) {
        // A copy is walked because finish() may lead to popActivity while the loop runs.
        List<Activity> activities = new ArrayList<Activity>(activityStack);
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            // The match is on the exact class, so a subclass of cls is finished too, and every
            // instance of cls is kept, even two of them.
            if (!activity.getClass().equals(cls)) {
                activity.finish();
                // Removing it here keeps the list correct before onDestroy runs; the later
                // popActivity then finds nothing to remove.
                activityStack.remove(activity);
            }
        }
    }
}
