// Stand-in for the Google Mobile Ads SDK, which no registry here serves. A load is noted with its
// ad unit; with no ad network here it never completes, so onAdLoaded is not called and the app's
// own timeout takes over.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** No load ever completes here, so the listener is never called. */
    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
        Log.i(MobileAds.TAG, "interstitial loadAd " + adUnitId + ": no ad network, nothing loads");
    }

    public void show() {
        Log.i(MobileAds.TAG, "interstitial show " + adUnitId + ": no ad was loaded");
    }
}
