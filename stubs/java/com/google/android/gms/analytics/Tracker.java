// Stand-in for the unserved Google Analytics (play-services-analytics-impl): written from this app's callers; only the members they use.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * A tracker for one property. With auto activity tracking on, every activity start is noted in
 * the log as a screen view; nothing is reported to a remote service.
 */
public class Tracker {

    private final Context mContext;
    private final String mTrackingId;
    private Application.ActivityLifecycleCallbacks mCallbacks;

    Tracker(Context context, String trackingId) {
        mContext = context;
        mTrackingId = trackingId;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        if (!(mContext instanceof Application)) {
            return;
        }
        Application app = (Application) mContext;
        if (enabled && mCallbacks == null) {
            mCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {
                    Log.d("Tracker", mTrackingId + " screen view: " + activity.getClass().getName());
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };
            app.registerActivityLifecycleCallbacks(mCallbacks);
        } else if (!enabled && mCallbacks != null) {
            app.unregisterActivityLifecycleCallbacks(mCallbacks);
            mCallbacks = null;
        }
    }
}
