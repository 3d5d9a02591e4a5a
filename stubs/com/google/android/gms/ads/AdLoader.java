// Stand-in for Google Mobile Ads' AdLoader: answers a request with the NativeCustomFormatAd handed
// in MobileAds.ads for its ad unit, given to the listener of its format id; else "no fill".
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.HashMap;
import java.util.Map;

public class AdLoader {
    private final String adUnitId;
    private final Map<String, NativeCustomFormatAd.OnCustomFormatAdLoadedListener> formats;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        formats = builder.formats;
        adListener = builder.adListener;
    }

    public void loadAd(AdRequest request) {
        Object ad = MobileAds.ads.get(adUnitId);
        if (ad instanceof NativeCustomFormatAd
                && formats.containsKey(((NativeCustomFormatAd) ad).getCustomFormatId())) {
            formats.get(((NativeCustomFormatAd) ad).getCustomFormatId())
                    .onCustomFormatAdLoaded((NativeCustomFormatAd) ad);
        } else {
            adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
        }
    }

    public static class Builder {
        private final String adUnitId;
        private final Map<String, NativeCustomFormatAd.OnCustomFormatAdLoadedListener> formats = new HashMap<>();
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forCustomFormatAd(String formatId,
                NativeCustomFormatAd.OnCustomFormatAdLoadedListener listener,
                NativeCustomFormatAd.OnCustomClickListener clickListener) {
            formats.put(formatId, listener);
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
