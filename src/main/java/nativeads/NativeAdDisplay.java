/*
 * Entry point for showing a loaded custom-format native ad; the constructor does all the work. It
 * first checks AdFlags.canShow, then shows the ad at once or after 2.5 seconds. The delayed path
 * sleeps on a new background thread, then posts back through the Activity's runOnUiThread so the
 * views are changed on the UI thread. showAd chooses the image or banner layout and records an
 * impression only when one of them was actually shown. The context must be an Activity for the
 * delayed path, and for the banner and close lookups.
 */
package nativeads;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import appinfo.ParkingPrefs;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.landevex.android.ads.floating.CustomImageView;

/**
 * 広告表示クラス
 */
public class NativeAdDisplay {
    /**
     * 広告を表示します.
     *
     * @param skipDelay    true:すぐに表示する、false:2.5秒待機後に表示する
     */
    public NativeAdDisplay(Context context, ImageView adIcon
            , CustomImageView clickField
            , RelativeLayout adAreaBanner, FrameLayout adAreaImage
            , ParkingPrefs pppPrefs
            , NativeCustomFormatAd nativeAd, int adLayoutId, boolean skipDelay) {

        // The flags are read once here. The delayed path does not check them again after waiting.
        if (!AdFlags.canShow(pppPrefs).booleanValue()) {
            return;
        }

        if (skipDelay) {
            showAd(context, adIcon, clickField, adAreaBanner, adAreaImage, pppPrefs, nativeAd, adLayoutId);
        } else {
            showAdDelayed(context, adIcon, clickField, adAreaBanner, adAreaImage, pppPrefs, nativeAd, adLayoutId);
        }
    }

    /**
     * 広告を表示します.
     */
    private void showAd(Context context, ImageView adIcon
            , CustomImageView clickField
            , RelativeLayout adAreaBanner, FrameLayout adAreaImage
            , ParkingPrefs pppPrefs
            , NativeCustomFormatAd nativeAd, int adLayoutId) {

        // Id 1 shows the image layout and 0 the banner. An impression is then recorded only for an
        // ad shown: not for ids matching no case, nor for a banner with an empty message.
        switch (adLayoutId) {
            case 1: //画像型
                ImageAdView.showImageAd(context, adAreaImage, clickField, pppPrefs, nativeAd);
                break;
            case 0: //バナー型
                // false means the message was empty and nothing was shown, so the method returns
                // before recording an impression.
                if (!BannerAdView.showBannerAd(context, adAreaBanner, adIcon,
                        AdLayoutUtils.getDisplayMetrics(context).density, pppPrefs, nativeAd)) return;
                break;
            default:
                return;
        }

        //インプレッション計測
        nativeAd.recordImpression();
    }

    /**
     * 別スレッドで2.5秒待機した後、UIスレッドで広告を表示します.
     */
    private void showAdDelayed(Context context, ImageView adIcon
            , CustomImageView clickField
            , RelativeLayout adAreaBanner, FrameLayout adAreaImage
            , ParkingPrefs pppPrefs
            , NativeCustomFormatAd nativeAd, int adLayoutId) {
        // Every argument goes into the Runnable, because the new thread needs them later on the UI
        // thread.
        new Thread(new DelayedShow(this, context, adIcon, clickField, adAreaBanner,
                adAreaImage, pppPrefs, nativeAd, adLayoutId)).start();
    }

    /**
     * Keeps each argument in a final field so that they reach the UI-thread Runnable unchanged
     * after the wait.
     */
    class DelayedShow implements Runnable {

        final NativeAdDisplay nativeAdDisplay;
        final Context context;
        final ImageView adIcon;
        final CustomImageView clickField;
        final RelativeLayout adAreaBanner;
        final FrameLayout adAreaImage;
        final ParkingPrefs pppPrefs;
        final NativeCustomFormatAd nativeAd;
        final int adLayoutId;

        DelayedShow(NativeAdDisplay nativeAdDisplay, Context context, ImageView adIcon, CustomImageView clickField,
                    RelativeLayout adAreaBanner, FrameLayout adAreaImage, ParkingPrefs pppPrefs,
                    NativeCustomFormatAd nativeAd, int adLayoutId) {
            this.nativeAdDisplay = nativeAdDisplay;
            this.context = context;
            this.adIcon = adIcon;
            this.clickField = clickField;
            this.adAreaBanner = adAreaBanner;
            this.adAreaImage = adAreaImage;
            this.pppPrefs = pppPrefs;
            this.nativeAd = nativeAd;
            this.adLayoutId = adLayoutId;
        }

        public void run() {
            try {
                // The wait is 2500 ms, that is 2.5 seconds, spent off the UI thread.
                Thread.sleep(2500);
            } catch (InterruptedException e) {
                // An interrupt is swallowed, and the ad is still posted, only earlier.
                e.getMessage();
            }
            ((Activity) context).runOnUiThread(new UiThreadShow(this));
        }

        /**
         * Runs on the UI thread through runOnUiThread. It calls the enclosing instance's showAd
         * with the saved arguments.
         */
        class UiThreadShow implements Runnable {

            final DelayedShow delayedShow;

            UiThreadShow(DelayedShow delayedShow) {
                this.delayedShow = delayedShow;
            }

            public void run() {
                NativeAdDisplay.this.showAd(delayedShow.context, delayedShow.adIcon
                        , delayedShow.clickField, delayedShow.adAreaBanner, delayedShow.adAreaImage
                        , delayedShow.pppPrefs, delayedShow.nativeAd, delayedShow.adLayoutId);
            }
        }
    }
}
