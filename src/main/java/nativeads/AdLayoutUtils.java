/*
 * Helpers shared by the banner and image ad views. They scale and round ad bitmaps, and they store
 * the resulting pixel size in static fields that callers then copy into view layout params. They
 * also attach the show, close and click handlers. Those handlers animate the ad area, clear the
 * AdFlags click and fullscreen state, restart the hidden-interval preference and send analytics
 * events. Event codes are 0 for show, 1 for click and 2 for close. A scale method must run before
 * getBannerWidth or getBannerHeight is read. setMinWidth and setMinHeight must be called before
 * scaleBitmap can use the ad-area bounds.
 */
package nativeads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import analytics.Analytics;
import appinfo.ParkingPrefs;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.landevex.android.R;
import com.landevex.android.ads.floating.CustomImageView;

/**
 * 広告表示用の汎用クラス
 */
public abstract class AdLayoutUtils {
    /**
     * 広告枠の幅と高さの設定値
     */
    private static int bannerHeight;
    /**
     * Holds the pixel size written by the last call of scaleBannerDrawable or scaleIconDrawable.
     * Both methods write the same fields, so each call overwrites the previous size.
     */
    private static int bannerWidth;
    /**
     * Ad-area bounds in pixels, set from outside through the setters. They stay 0 until set, and
     * scaleBitmap compares bitmap sizes against them.
     */
    private static int minHeight;
    private static int minWidth;

    /**
     * 分析イベントを送信します.
     */
    static void trackScreen(Context context, int event, NativeCustomFormatAd nativeAd) {
        // Forwards to sendAnalyticsEvent with the same event codes: 0 show, 1 click, 2 close.
        sendAnalyticsEvent(context, event, nativeAd);
    }

    /**
     * 乗算を行います.
     */
    public static float multiply(float v, float v2) {
        return v * v2;
    }

    /**
     * dpからpxへ変換します.
     */
    public static float dpToPixels(Context context, float f) {
        // Multiplies by the display density; for example, 16 dp at density 3.0 gives 48 px.
        return getDisplayMetrics(context).density * f;
    }

    /**
     * 画像の角を丸めます.
     */
    public static Drawable makeRounded(Drawable drawable) {
        // The cast requires a BitmapDrawable, so any other Drawable type throws
        // ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(0.0f, 0.0f, (float) bitmap.getWidth(), (float) bitmap.getHeight());
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Paints an opaque rounded rectangle with a 10 px corner radius as a mask. SRC_IN then
        // keeps only the source pixels that fall inside the mask, so the corners become
        // transparent.
        canvas.drawRoundRect(rectF, 10.0f, 10.0f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return new BitmapDrawable(createBitmap);
    }

    /**
     * 画像にイベントを設定します.
     */
    public static void showTouchableImage(Context context, FrameLayout adAreaImage
            , CustomImageView clickField, ParkingPrefs pppPrefs, NativeCustomFormatAd nativeAd) {

        // Both animations are loaded once per call and captured by the touch listener below.
        Animation showAnimation = AnimationUtils.loadAnimation(context, R.anim.ad_show);
        Animation hideAnimation = AnimationUtils.loadAnimation(context, R.anim.ad_hide);

        //イベント設定
        clickField.setOnTouchListener(new ImageView.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Releasing in the top-left 16 x 18 dp, e.g. 48 x 54 px at
                // density 3, closes; anywhere else counts as a click.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    //左上の領域をタッチした場合は閉じる
                    if (((int) motionEvent.getX()) >= 0 && ((float) ((int) motionEvent.getX())) <= AdLayoutUtils
                            .dpToPixels(context, 16.0f)
                            && ((int) motionEvent.getY()) >= 0 && ((float) ((int) motionEvent.getY())) <= AdLayoutUtils
                            .dpToPixels(context, 18.0f)) {
                        // Close path: hide the area, log event 2 and restart the hidden interval
                        // that canLoad checks. Then clear the click and fullscreen flags and
                        // destroy the ad, which must not be used after this.
                        adAreaImage.startAnimation(hideAnimation);
                        adAreaImage.setVisibility(View.GONE);
                        trackScreen(context, 2, nativeAd);
                        pppPrefs.saveHiddenIntervalStart(); //非表示期間のリセット
                        AdFlags.setClickedFlag(false);
                        AdFlags.setFullscreenFlag(false);
                        nativeAd.destroy();
                    } else {
                        // Click path: log event 1, then let the ad perform its click for the asset
                        // named by null.
                        trackScreen(context, 1, nativeAd);
                        nativeAd.performClick(null);
                    }
                }
                // Returning true consumes every touch event, so the later events of the gesture,
                // including ACTION_UP, keep coming to this listener.
                return true;
            }
        });
        // The show event and animation run only when the area is not already visible. A repeated
        // call therefore rebinds the listener without logging a second show.
        if (adAreaImage.getVisibility() != View.VISIBLE) {
            sendAnalyticsEvent(context, 0, nativeAd);
            adAreaImage.startAnimation(showAnimation);
            adAreaImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 広告の開始、クローズのイベントを設定します.
     */
    public static void bindClickHandlers(Context context, RelativeLayout adAreaBanner, int adArea, int closeButton
            , ParkingPrefs pppPrefs, NativeCustomFormatAd nativeAd) {
        Animation showAnimation = AnimationUtils.loadAnimation(context, R.anim.ad_show);
        Animation hideAnimation = AnimationUtils.loadAnimation(context, R.anim.ad_hide);
        // The context must be an Activity, because the close button and ad area are looked up by
        // id in its layout.
        Activity activity = (Activity) context;

        //閉じるボタンクリックイベント
        ImageView imageView = activity.findViewById(closeButton);
        // The close button goes through the same close steps as the image ad's top-left touch
        // region.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackScreen(context, 2, nativeAd);
                adAreaBanner.startAnimation(hideAnimation);
                adAreaBanner.setVisibility(View.GONE);
                pppPrefs.saveHiddenIntervalStart(); //非表示期間のリセット
                AdFlags.setClickedFlag(false);
                AdFlags.setFullscreenFlag(false);
                nativeAd.destroy();
            }
        });

        // The close button is made visible only together with the area's first appearance.
        if (adAreaBanner.getVisibility() != View.VISIBLE) {
            sendAnalyticsEvent(context, 0, nativeAd);
            adAreaBanner.startAnimation(showAnimation);
            adAreaBanner.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
        }

        // A click anywhere on the ad area logs event 1 and forwards the click to the ad.
        activity.findViewById(adArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackScreen(context, 1, nativeAd);
                nativeAd.performClick(null);
            }
        });
    }

    /**
     * ディスプレイのサイズを取得します.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        // Fills the metrics from the default display of the window service.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getMetrics(displayMetrics);

        return displayMetrics;
    }

    /**
     * ビットマップを拡大します.
     */
    private static Bitmap scaleBitmap(Context context, Bitmap bitmap, float width, float height) {
        // The width and height arguments are scale factors, not sizes. Each dimension becomes
        // either bitmap size × factor used directly as pixels, or the same product converted from
        // dp.
        float d = AdLayoutUtils.getDisplayMetrics(context).density;

        // At density 1 or above, a dimension already at least its minimum bound is scaled as
        // pixels; a smaller one is converted from dp. For example, with a 100 px width, a 2.05
        // factor and density 2: minWidth 90 gives 205 px, and minWidth 120 gives 410 px.
        if (d >= 1.0f) {
            return Bitmap.createScaledBitmap(bitmap
                    , (int) ((minWidth <= bitmap.getWidth() && !(d < 1.0f))
                            ? multiply((float) bitmap.getWidth(), width)
                            : dpToPixels(context, ((float) bitmap.getWidth()) * width))
                    , (int) ((minHeight <= bitmap.getHeight() && !(d < 1.0f))
                            ? multiply((float) bitmap.getHeight(), height)
                            : dpToPixels(context, ((float) bitmap.getHeight()) * height))
                    , true);
        }

        //枠に収まるまで密度を少しずつ下げて縮小する
        Bitmap createScaledBitmap;
        // Below density 1, the method retries with d lowered by 0.01 each pass. Only the
        // dimensions taken by the multiply branch shrink as d drops; a dimension converted from dp
        // keeps the same size on every pass.
        do {
            createScaledBitmap = Bitmap.createScaledBitmap(bitmap
                    , (int) ((minWidth > bitmap.getWidth())
                            ? dpToPixels(context, ((float) bitmap.getWidth()) * width)
                            : multiply(((float) bitmap.getWidth()) * width, d))
                    , (int) ((minHeight > bitmap.getHeight())
                            ? dpToPixels(context, ((float) bitmap.getHeight()) * height)
                            : multiply(((float) bitmap.getHeight()) * height, d))
                    , true);

            // Returns the first result that is no larger than the ad area in both dimensions.
            if (minWidth >= createScaledBitmap.getWidth() && minHeight >= createScaledBitmap.getHeight()) {
                return createScaledBitmap;
            }
            d -= 0.01f;
        } while (minWidth > createScaledBitmap.getWidth() || minHeight > createScaledBitmap.getHeight());
        // The loop also ends once neither dimension is below its bound, and the last bitmap built
        // is returned.
        return createScaledBitmap;
    }

    /**
     * 広告の高さを取得します.
     */
    public static int getBannerHeight() {
        return bannerHeight;
    }

    /**
     * 広告の幅を取得します.
     */
    public static int getBannerWidth() {
        return bannerWidth;
    }

    /**
     * Drawable画像を拡大します.
     */
    public static Drawable scaleBannerDrawable(Context context, Drawable drawable) {
        // The factors are chosen so that bitmap size × factor equals 205 × 48. For example, a 410
        // × 96 bitmap gets factors 0.5 and 0.5, and scaleBitmap decides whether that product is
        // used as px or as dp.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        float widthScale = 205.0f / bitmap.getWidth();
        float heightScale = 48.0f / bitmap.getHeight();

        //Bitmapを拡大
        Bitmap scaleBitmap = scaleBitmap(context, bitmap, widthScale, heightScale);
        // Records the final size for callers, which read it straight away to set their layout
        // params.
        bannerWidth = scaleBitmap.getWidth();
        bannerHeight = scaleBitmap.getHeight();
        return new BitmapDrawable(scaleBitmap);
    }

    /**
     * Drawable画像を拡大します.
     */
    public static Drawable scaleIconDrawable(Context context, Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The icon target is always 62 × 48 dp, whatever the source size. At density 3 this gives
        // 186 × 144 px.
        float widthScale = 62.0f / bitmap.getWidth();
        float heightScale = 48.0f / bitmap.getHeight();

        Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap
                , (int) dpToPixels(context, bitmap.getWidth() * widthScale)
                , (int) dpToPixels(context, bitmap.getHeight() * heightScale)
                , true);
        // Overwrites the same fields as scaleBannerDrawable, so the banner view reads the icon
        // size from here.
        bannerWidth = createScaledBitmap.getWidth();
        bannerHeight = createScaledBitmap.getHeight();
        return new BitmapDrawable(createScaledBitmap);
    }

    /**
     * ログ処理.
     */
    private static void sendAnalyticsEvent(Context context, int i, NativeCustomFormatAd nativeAd) {
        // Event codes other than 0, 1 and 2 leave id at 0, and then nothing is logged.
        int id = 0;
        switch (i) {
            case 0: //表示
                id = R.string.ad_event_show;
                break;
            case 1: //クリック
                id = R.string.ad_event_click;
                break;
            case 2: //閉じる
                id = R.string.ad_event_close;
                break;
        }

        if (id != 0) {
            Bundle bundle = new Bundle();
            bundle.putString("item_name",
                    context.getString(id));
            // The extra parameter's key comes from a string resource. Its value is the ad's
            // "GoogleAnalyticsTrackingID" text asset.
            bundle.putString(context.getString(R.string.ad_tracking_id),
                    nativeAd.getText("GoogleAnalyticsTrackingID").toString());
            // The event name comes from a string resource, and the item name says whether the
            // event was a show, a click or a close.
            Analytics.getInstance(context).logEvent(context.getString(R.string.ad_event_name),
                    bundle);
        }
    }

    /**
     * 広告枠の幅、高さの設定.
     */
    public static void setMinHeight(int i) {
        // Set in pixels; scaleBitmap compares this against bitmap heights.
        minHeight = i;
    }

    /**
     * Set in pixels; scaleBitmap compares this against bitmap widths.
     */
    public static void setMinWidth(int i) {
        minWidth = i;
    }
}
