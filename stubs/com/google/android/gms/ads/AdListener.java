// Stand-in for the Google Mobile Ads SDK, which no registry here serves. Subclasses override the
// events they want; with no ad network here none of them is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
