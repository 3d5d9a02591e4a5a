// Stand-in for Google Mobile Ads' InterstitialAd: a load is answered with the InterstitialAd handed
// in MobileAds.ads for the ad unit, else with "no fill".
package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request,
            InterstitialAdLoadCallback callback) {
        Object ad = MobileAds.ads.get(adUnitId);
        if (ad instanceof InterstitialAd) {
            callback.onAdLoaded((InterstitialAd) ad);
        } else {
            callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
        }
    }
}
