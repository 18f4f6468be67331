// Stand-in for the unserved Google Analytics (play-services-analytics-impl): written from this app's callers; only the members they use.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Hands out trackers. Nothing is sent anywhere: this stand-in keeps no connection to any service.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Context mContext;

    private GoogleAnalytics(Context context) {
        mContext = context;
    }

    /**
     * One instance per application; a new application context gets a new instance.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Replaced when the context differs, while the library keeps one instance per process.
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new GoogleAnalytics(app);
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(mContext, trackingId);
    }
}
