package com.nordemex.mobile.isai.appbabyschool;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one analytics Tracker per Target. initialize must run once, from Application.onCreate,
 * before getInstance is used.
 */
public final class AnalyticsTrackers {

    public enum Target {
        APP,
    }

    private static final String TRACKING_ID = "YOUR_GA_TRACKING_ID";

    private static AnalyticsTrackers sInstance;

    /**
     * Filled only through get, under this object's lock.
     */
    private final Map<Target, Tracker> mTrackers = new HashMap<Target, Tracker>();
    private final Context mContext;

    private AnalyticsTrackers(Context context) {
        // The application context is kept, so this singleton does not hold on to the Activity that
        // called initialize.
        mContext = context.getApplicationContext();
    }

    /**
     * Each call starts a fresh set of trackers for the given application.
     */
    public static synchronized void initialize(Context context) {
        // Replacing the instance drops any trackers already built; get builds them again.
        sInstance = new AnalyticsTrackers(context);
    }

    public static synchronized AnalyticsTrackers getInstance() {
        // Null until initialize has run.
        return sInstance;
    }

    /**
     * The tracker is built on first use and the same one is returned for later calls.
     */
    public synchronized Tracker get(Target target) {
        // APP is the only target, and it reports to the app's one property.
        if (!mTrackers.containsKey(target)) {
            mTrackers.put(target, GoogleAnalytics.getInstance(mContext).newTracker(TRACKING_ID));
        }
        return mTrackers.get(target);
    }
}
