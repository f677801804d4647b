/*
 * Keeps one process-wide stack of screens: each screen adds itself on create and takes itself off
 * through finishActivity on destroy.
 */
package com.example.tophome_android.base;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of the app's open screens.
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activityStack = new Stack<Activity>();

    public static AppManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void finishActivity(Activity activity) {
        // finish is called only for a screen that was on the stack and is not already finishing,
        // so a call from onDestroy does not finish twice.
        if (activityStack.remove(activity) && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
