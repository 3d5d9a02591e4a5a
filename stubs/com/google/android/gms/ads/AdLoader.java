// Stand-in for Google Mobile Ads' AdLoader: answers a request with the NativeCustomFormatAd handed
// in MobileAds.ads for its ad unit, given to a listener registered for its format id (the one
// that the ad names by order of registration, by default the last); else "no fill".
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the real AdLoader, which requests ads from the network and calls back later, loadAd here
 * answers at once from MobileAds.ads.
 */
public class AdLoader {
    private final String adUnitId;
    private final List<String> formatIds;
    private final List<NativeCustomFormatAd.OnCustomFormatAdLoadedListener> listeners;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        formatIds = builder.formatIds;
        listeners = builder.listeners;
        adListener = builder.adListener;
    }

    public void loadAd(AdRequest request) {
        Object ad = MobileAds.ads.get(adUnitId);
        List<NativeCustomFormatAd.OnCustomFormatAdLoadedListener> registered = new ArrayList<>();
        for (int i = 0; ad instanceof NativeCustomFormatAd && i < formatIds.size(); i++) {
            if (formatIds.get(i).equals(((NativeCustomFormatAd) ad).getCustomFormatId())) {
                registered.add(listeners.get(i));
            }
        }
        if (!registered.isEmpty()) {
            int listener = ((NativeCustomFormatAd) ad).listener;
            registered.get(listener < 0 ? registered.size() - 1 : listener)
                    .onCustomFormatAdLoaded((NativeCustomFormatAd) ad);
        } else {
            adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
        }
    }

    public static class Builder {
        private final String adUnitId;
        private final List<String> formatIds = new ArrayList<>();
        private final List<NativeCustomFormatAd.OnCustomFormatAdLoadedListener> listeners = new ArrayList<>();
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forCustomFormatAd(String formatId,
                NativeCustomFormatAd.OnCustomFormatAdLoadedListener listener,
                NativeCustomFormatAd.OnCustomClickListener clickListener) {
            // The click listener is dropped, unlike the real loader, which keeps it for custom
            // clicks.
            formatIds.add(formatId);
            listeners.add(listener);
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
