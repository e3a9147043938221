/*
 * Keeps one process-wide GoogleAnalytics instance, set in onCreate, and lazily builds a single
 * shared Tracker from the global_tracker XML config the first time getTracker is called.
 */
package com.cylerio.updates;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
    private static Tracker tracker  = null;
    private static GoogleAnalytics analytics = null;

    /**
     * Synchronized so concurrent first calls create only one tracker; it needs onCreate to have
     * run first, since analytics starts null.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null)
            tracker = analytics.newTracker(R.xml.global_tracker);
        return tracker;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        analytics = GoogleAnalytics.getInstance(this);
    }
}
