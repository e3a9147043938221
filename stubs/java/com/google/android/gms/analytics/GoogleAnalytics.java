// Stand-in for Google Analytics for Android (served only as an empty package): trackers log their
// hits under the tag "Analytics" and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    /**
     * This stub makes a new instance on each call, unlike the SDK, which returns one shared
     * instance.
     */
    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
