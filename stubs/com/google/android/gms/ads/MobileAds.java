// Stand-in for the Google Mobile Ads SDK, which no registry here serves. There is no ad network
// here: this class only notes the call.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    static final String TAG = "Ads";

    public static void initialize(Context context, String applicationCode) {
        Log.i(TAG, "initialize " + applicationCode);
    }
}
