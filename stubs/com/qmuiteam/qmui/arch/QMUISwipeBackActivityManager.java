package com.qmuiteam.qmui.arch;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for QMUI's arch module (not served by any registry): keeps the stack of live
 * activities that swipe-back asks about.
 */
public class QMUISwipeBackActivityManager implements Application.ActivityLifecycleCallbacks {
    private static QMUISwipeBackActivityManager instance;
    private final List<Activity> activities = new ArrayList<>();

    public static void init(Application application) {
        if (instance == null) {
            instance = new QMUISwipeBackActivityManager();
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    /**
     * Gives null until init has run; QMUI's class throws an IllegalAccessError there instead.
     */
    public static QMUISwipeBackActivityManager getInstance() {
        return instance;
    }

    public Activity getPenultimateActivity(Activity current) {
        int index = activities.indexOf(current);
        return index > 0 ? activities.get(index - 1) : null;
    }

    @Override public void onActivityCreated(Activity activity, Bundle bundle) { activities.add(activity); }
    @Override public void onActivityDestroyed(Activity activity) { activities.remove(activity); }
    @Override public void onActivityStarted(Activity activity) { }
    @Override public void onActivityResumed(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivityStopped(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }
}
