// Stand-in for the Google Mobile Ads SDK, which no registry here serves. A load is noted with its
// ad unit; with no ad network here it never completes, so onAdLoaded is not called and the app's
// own timeout takes over.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.i(MobileAds.TAG, "interstitial loadAd " + adUnitId + ": no ad network, nothing loads");
    }

    public void show() {
        Log.i(MobileAds.TAG, "interstitial show " + adUnitId + ": no ad was loaded");
    }
}
