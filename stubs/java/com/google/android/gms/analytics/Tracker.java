// Stand-in for Google Analytics' Tracker: each hit is logged with its screen name under the tag
// "Analytics".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String screenName;

    public void setScreenName(String name) {
        screenName = name;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", hit.get("&t") + ": " + screenName);
    }
}
