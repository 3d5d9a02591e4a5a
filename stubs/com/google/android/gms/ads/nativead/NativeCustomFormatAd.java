// Stand-in for Google Mobile Ads' NativeCustomFormatAd: a custom-format ad keeping its text and
// image assets by name; clicks and impressions are written to the log.
package com.google.android.gms.ads.nativead;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class NativeCustomFormatAd {
    private final String customFormatId;
    private final Map<String, CharSequence> texts;
    private final Map<String, NativeAd.Image> images;
    /** Which of the loader's listeners for this format id gets the ad, by order of registration; -1: the last. */
    public int listener = -1;

    public NativeCustomFormatAd(String customFormatId, Map<String, CharSequence> texts,
            Map<String, NativeAd.Image> images) {
        this.customFormatId = customFormatId;
        this.texts = new HashMap<>(texts);
        this.images = new HashMap<>(images);
    }

    public String getCustomFormatId() {
        return customFormatId;
    }

    public CharSequence getText(String assetName) {
        return texts.get(assetName);
    }

    public NativeAd.Image getImage(String assetName) {
        return images.get(assetName);
    }

    public void performClick(String assetName) {
        Log.i("NativeCustomFormatAd", "click " + customFormatId + " " + assetName);
    }

    public void recordImpression() {
        Log.i("NativeCustomFormatAd", "impression " + customFormatId);
    }

    public void destroy() {
        // Nothing is held outside this object.
    }

    public interface OnCustomFormatAdLoadedListener {
        void onCustomFormatAdLoaded(NativeCustomFormatAd ad);
    }

    public interface OnCustomClickListener {
    }
}
