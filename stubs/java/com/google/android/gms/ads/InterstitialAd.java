// Stand-in for the Google Mobile Ads SDK's interstitial: no ad is ever served, each call is logged
// under the tag "Ads".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "interstitial loadAd " + adUnitId + ": no ad served");
    }

    public void show() {
        Log.i("Ads", "interstitial show " + adUnitId + ": no ad loaded");
    }
}
