// Stand-in for Google Mobile Ads' MobileAds: holds the ads that a run or a test hands over, by ad
// unit id; every request of the stand-ins is answered from here, else with "no fill".
package com.google.android.gms.ads;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobileAds {
    /** Ad unit id to its ad: a View for an AdView, an InterstitialAd, a NativeCustomFormatAd. */
    public static final Map<String, Object> ads = new HashMap<>();

    public static void initialize(Context context) {
        // Nothing to start: there is no ad server behind the stand-in.
    }
}
