// Stand-in for Google Mobile Ads' AdView: a FrameLayout that shows the View handed in
// MobileAds.ads for its ad unit; with none handed it stays empty (no fill).
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        Object ad = MobileAds.ads.get(adUnitId);
        if (ad instanceof View) {
            removeAllViews();
            addView((View) ad);
        }
    }

    public void destroy() {
        removeAllViews();
    }
}
