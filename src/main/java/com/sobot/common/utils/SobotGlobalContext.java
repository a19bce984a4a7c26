/*
 * Keeps the application Context in a static field and, in a singleton, the open activities in the
 * order they were added, so the last one counts as current. addActivity also supplies the Context
 * when init never ran. All list access is synchronized on the singleton.
 */
package com.sobot.common.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局的 Application Context 和已打开页面的栈
 */
public class SobotGlobalContext {

    private static SobotGlobalContext instance;
    private static Context appContext;

    /**
     * Entries stay here until removeActivity or one of the finish methods drops them.
     */
    private final List<Activity> activities = new ArrayList<>();

    private SobotGlobalContext() {
    }

    public static synchronized SobotGlobalContext getInstance() {
        if (instance == null) {
            instance = new SobotGlobalContext();
        }
        return instance;
    }

    /**
     * 同时记下 context 的 Application Context
     */
    public static SobotGlobalContext getInstance(Context context) {
        setAppContext(context);
        return getInstance();
    }

    public static Context getAppContext() {
        return appContext;
    }

    private static void setAppContext(Context context) {
        // A null context leaves any earlier value untouched.
        if (context != null) {
            Context app = context.getApplicationContext();
            // Falls back to the passed Context itself when getApplicationContext gives null.
            appContext = app != null ? app : context;
        }
    }

    public synchronized void addActivity(Activity activity) {
        // contains skips an activity that is already listed, so it never appears twice.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
            // Fills the Context only when nothing set it yet, so it never replaces the one from
            // init.
            if (appContext == null) {
                setAppContext(activity);
            }
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 最后打开的页面，没有时返回 null
     */
    public synchronized Activity currentActivity() {
        // E.g. after adding A then B this returns B, and after removing B it returns A.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * 关闭该类的所有页面
     */
    public synchronized void finishActivity(Class<?> cls) {
        // Loops over a copy so that removing from the live list inside the loop does not throw
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            // Exact class match: instances of subclasses of cls are not finished.
            if (activity.getClass().equals(cls)) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }

    public synchronized void finishAllActivity() {
        List<Activity> list = new ArrayList<>(activities);
        // Cleared first, so removeActivity calls made while activities finish find nothing left;
        // activities already finishing are skipped.
        activities.clear();
        for (Activity activity : list) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
