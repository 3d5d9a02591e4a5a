/*
 * Loads an adaptive banner into the activity's ad_view_container layout as soon as it is
 * constructed, and for adType 0 also starts loading an interstitial whose load failures are
 * reported through DialogHelper. setup must get an Activity as its context, because it casts the
 * context to find the container, and it stores the context before buildAdSize reads it. The banner
 * width comes from the system display metrics in dp. interstitialLoaded records whether the latest
 * interstitial load succeeded, and destroyAd releases the banner view.
 */
package ads;

import app.utils.DialogHelper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.landevex.android.R;

public class BannerAd
{
    private Context context;
    private AdView adView;
    private int adType;
    private boolean interstitialLoaded;

    public BannerAd(Context context, int adType)
    {
        this.adType = adType;
        setup(context);
    }

    private AdSize buildAdSize()
    {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Converts pixels to density-independent pixels and truncates the result, so 1080 px at
        // density 2.625 gives 411 dp, the width the adaptive size call expects.
        int width = (int) (dm.widthPixels / dm.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, width);
    }

    private void setup(Context context)
    {
        this.context = context;
        // The cast throws ClassCastException for a non-Activity context, and if the layout lacks
        // this id, findViewById returns null and the addView call below fails.
        LinearLayout adContainerView = ((Activity)context).findViewById(R.id.ad_view_container);
        // adType 0 selects the production banner unit, and any other value selects the test unit.
        String adUnitId = context.getString(adType == 0 ? R.string.BANNER_AD_UNIT_ID : R.string.TEST_BANNER_AD_UNIT_ID);
        adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        // buildAdSize reads the context field, so this call must stay after the field is assigned
        // at the top of setup.
        AdSize adSize = buildAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adContainerView.addView(adView);

        // Only adType 0 requests an interstitial. The banner load has no listener here, so
        // interstitial load failures are the only errors this class reports.
        if(adType == 0)
        {
            AdRequest interstitialAdRequest = new AdRequest.Builder().build();
            InterstitialAd.load(
                    context,
                    context.getString(R.string.INTERSTITIAL_AD_UNIT_ID),
                    interstitialAdRequest,
                    new InterstitialAdLoadCallback(){
                        @Override
                        public void onAdLoaded(InterstitialAd loadedAd)
                        {
                            interstitialLoaded = true;
                        }
                        @Override
                        public void onAdFailedToLoad(LoadAdError ad)
                        {
                            interstitialLoaded = false;
                            // Passes the numeric code on, and sendErrorReason turns it into
                            // readable text.
                            sendErrorReason(ad.getCode());
                        }
                    });
        }
    }

    private void sendErrorReason(int code)
    {
        // Codes other than the four cases below leave the reason empty, and the report is still
        // sent.
        String errorReason = "";
        switch(code)
        {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "[Ad]内部エラー：無効な応答が広告サーバから受信されたなど";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "[Ad]広告要求の無効：広告ユニットIDの間違いなど";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "[Ad]ネットワーク接続の失敗";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "[Ad]広告枠不足：広告要求は成功したが、広告枠不足のため応答が返ってこなかった";
                break;
        }

        DialogHelper.reportError(
                "AdMob",
                "sendErrorReason()",
                "",
                errorReason,
                "");
    }

    public boolean hasAdView()
    {
        return adView != null;
    }

    public void destroyAd()
    {
        if(!hasAdView())
        {
            return;
        }
        // adView is not cleared, so hasAdView still returns true after this call.
        adView.destroy();
    }
}
