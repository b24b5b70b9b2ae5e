/*
 * Stand-in for com.activity.helper.ActivityHelper: its one call, init(Activity), which keeps the
 * activity it is given.
 */
package com.activity.helper;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityHelper {
    private static WeakReference<Activity> current = new WeakReference<>(null);

    public static void init(Activity activity) {
        current = new WeakReference<>(activity);
    }
}
