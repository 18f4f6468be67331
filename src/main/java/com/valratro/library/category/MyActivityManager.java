package com.valratro.library.category;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the activity that was resumed last. It is held weakly, so a finished activity can
 * still be collected; getCurrentActivity then returns null.
 */
public class MyActivityManager {
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static MyActivityManager sInstance = new MyActivityManager();
    private WeakReference<Activity> mCurrentActivity;

    private MyActivityManager() {
    }

    public static MyActivityManager getInstance() {
        return sInstance;
    }

    public Activity getCurrentActivity() {
        Activity activity = null;
        if (mCurrentActivity != null) {
            activity = mCurrentActivity.get();
        }
        return activity;
    }

    public void setCurrentActivity(Activity activity) {
        // Passing null clears it, with the same effect as a collected activity.
        mCurrentActivity = new WeakReference<>(activity);
    }
}
