/*
 * Shows the image-type ad. It scales the ad's "image" asset toward the 205 × 48 banner target, and
 * sizes the click field from the dimensions that this scaling stores in AdLayoutUtils. It then
 * hands over to showTouchableImage, which binds the close and click touch handling and plays the
 * show animation.
 */
package nativeads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import appinfo.ParkingPrefs;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.landevex.android.ads.floating.CustomImageView;

/**
 * 画像広告を表示するクラス
 */
public abstract class ImageAdView {
    /**
     * Scaling must come before the layout-param reads, because the sizes are shared static fields
     * written by scaleBannerDrawable.
     */
    public static void showImageAd(Context context, FrameLayout adAreaImage, CustomImageView clickField
            , ParkingPrefs pppPrefs, NativeCustomFormatAd nativeAd) {

        //画像設定
        Drawable drawable = AdLayoutUtils.scaleBannerDrawable(context,
                nativeAd.getImage("image").getDrawable());

        //画像サイズ再設定
        clickField.getLayoutParams().width = AdLayoutUtils.getBannerWidth();
        clickField.getLayoutParams().height = AdLayoutUtils.getBannerHeight();
        clickField.setImageDrawable(drawable);

        //画像をセットしたイベントハンドリングの指定
        AdLayoutUtils.showTouchableImage(context, adAreaImage, clickField, pppPrefs, nativeAd);
    }

}
