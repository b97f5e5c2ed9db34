/*
 * Tracks open activities in one static list so the app can close them together. Screens call
 * addActivity and removeActivity, and exitApp finishes every tracked screen and then the given
 * one.
 */
package com.veldavio.campus.android.base;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录存活的Activity, 用于统一退出
 */
public class ActivityStack {

    private static ActivityStack instance;
    private static List<Activity> activities = new ArrayList<Activity>();

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public static List<Activity> getActivities() {
        return activities;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAllActivities() {
        // Iterates over a copy, so the list can change during the loop without a
        // ConcurrentModificationException; screens already finishing are skipped.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    public void exitApp(Context context) {
        finishAllActivities();
        // Tracked screens are already finishing by this point, so this step matters only for an
        // activity that was never added.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            ((Activity) context).finish();
        }
    }
}
