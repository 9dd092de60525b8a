// Stand-in for the Google Mobile Ads SDK, which no registry here serves. The banner view stays
// empty: a load is noted, and with no ad network here no ad ever arrives.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i(MobileAds.TAG, "banner loadAd: no ad network, nothing is shown");
    }
}
