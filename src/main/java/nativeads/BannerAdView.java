/*
 * Fills the banner layout from a custom-format native ad. It places a rounded, scaled icon with an
 * optional border. It then shows a message wrapped to at most three lines, written into five text
 * views: one in the text colour and four in a stroke colour. Finally it binds the shared show,
 * close and click handlers. Colours come from the ad's text assets and fall back to app colour
 * resources when a text is empty. The ad's text may carry a literal backslash-n, which is turned
 * into a real newline before wrapping.
 */
package nativeads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appinfo.ParkingPrefs;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.landevex.android.R;

/**
 * バナー型レイアウトの広告を表示するクラス
 */
public abstract class BannerAdView {
    /**
     * バナー型レイアウトの広告を表示します. Returns false when nothing is shown.
     */
    public static boolean showBannerAd(Context context, RelativeLayout adAreaBanner, ImageView adIcon, float f
            , ParkingPrefs pppPrefs, NativeCustomFormatAd nativeAd) {
        // An empty message stops everything before any view is touched. The false result tells
        // NativeAdDisplay to skip the impression.
        String message = nativeAd.getText("message").toString();
        if (TextUtils.isEmpty(message)) {
            return false;
        }

        //画像
        Drawable drawable = AdLayoutUtils.scaleIconDrawable(context,
                AdLayoutUtils.makeRounded(nativeAd.getImage("image").getDrawable()));
        // These sizes are the ones scaleIconDrawable stored a line earlier, so the scaling call
        // must come first.
        adIcon.getLayoutParams().width = AdLayoutUtils.getBannerWidth();
        adIcon.getLayoutParams().height = AdLayoutUtils.getBannerHeight();
        adIcon.setImageDrawable(drawable);

        //画像の枠線
        if (AdLayoutUtils.getDisplayMetrics(context).density >= 1.0f) {
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // on text it cannot parse.
            int strokeColor = nativeAd.getText("imageStrokeColor") != null && !nativeAd.getText("imageStrokeColor").equals("")
                    ? Color.parseColor(nativeAd.getText("imageStrokeColor").toString())
                    : context.getResources().getColor(R.color.white);
            // The stroke width is density × 1 truncated to an int, for example 2 px at density
            // 2.75. The corner radius keeps the unrounded 2.75.
            adIcon.setBackground(createBorderDrawable(
                    AdLayoutUtils.getDisplayMetrics(context).density, strokeColor, true));
        }

        //メッセージ
        showMessage(context, nativeAd);
        // R.id.adArea and R.id.closeButton are looked up in the Activity's layout to bind the
        // click and close handlers.
        AdLayoutUtils.bindClickHandlers(context, adAreaBanner, R.id.adArea, R.id.closeButton, pppPrefs, nativeAd);
        return true;
    }

    /**
     * 広告テキストを装飾します.
     */
    private static String wrapMessage(String str) {
        String replace = str.replace("\n", "\u2234");
        StringBuilder stringBuilder = new StringBuilder();
        String result = "";
        char[] toCharArray = replace.toCharArray();
        int length = toCharArray.length;
        int countNL = 0;
        double d = 0.0d;
        int i = 0;
        // Width is counted per char: chars that encode to one byte in the default charset count
        // 0.5, others count 1.0. A line breaks once its width goes past 10.
        while (i < length) {
            boolean zCheckNL = true;
            char c = toCharArray[i];
            // After the third break a newline is text that the ellipsis cuts, not a new line.
            if (countNL < 3 && String.valueOf(c).equals("\u2234")) {
                result = result.concat(stringBuilder.toString()).concat("\n");
                stringBuilder.setLength(0);
                countNL++;
                d = 0.0d;
            } else {
                //1byte以下:半角文字
                d += String.valueOf(c).getBytes().length <= 1 ? 0.5d : 1.0d;
                stringBuilder.append(c);
                // A line breaks when its width lands in (10, 11]. For example, 21 one-byte chars
                // reach 10.5 and 11 wide chars reach 11.0. The third break writes "" here, and the
                // countNL == 3 step below then adds the "\n".
                if (countNL < 3 && d > 10.0d && d <= 11.0d) {
                    result = result.concat(stringBuilder.toString()).concat(countNL == 2 ? "" : "\n");
                    stringBuilder.setLength(0);
                    countNL++;
                    d = 0.0d;
                }

                // With three breaks made and the current line still empty, one "\n" is appended.
                // Once more chars arrive, d is above 0 and nothing more is added.
                if (countNL == 3) {
                    if (!(d == 0.0d)) {
                        zCheckNL = false;
                    }
                    if (zCheckNL) {
                        result = result.concat("\n");
                    }
                }
            }
            i++;
        }
        if (stringBuilder.length() > 0) {
            if (countNL < 3) {
                result = result.concat(stringBuilder.toString());
            } else {
                result = result.substring(0, result.length() - 2).concat("\u2026");
            }
        }
        return result;
    }

    /**
     * 画像のボーダーを作成します.
     */
    private static GradientDrawable createBorderDrawable(float density, int color, boolean drawBorder) {
        // The stroke is drawn only when drawBorder is true; the corner radius is set either way.
        GradientDrawable gradientDrawable = new GradientDrawable();
        if (drawBorder) {
            gradientDrawable.setStroke((int) (density * 1.0f), color);  //枠線
        }
        gradientDrawable.setCornerRadius(density * 1.0f); //角丸み
        return gradientDrawable;
    }

    /**
     * テキストサイズを算出します.
     */
    private static float fitTextSize(Context context, float f, int i) {
        // f is a text size in dp and i is the measured pixel width of the sample text. While i is
        // at least ten times the size in px, i drops by 11 and the size by 1 dp, or by 0.5 dp
        // above density 1. For example, f 11.5, density 2 and i 253 give ratios 11, 10.52, 10.04,
        // then 9.57, so the result is 10.0.
        float density = AdLayoutUtils.getDisplayMetrics(context).density;
        float sizePx = f * density;  //DP -> PXへ変換
        float initialRatio = i / sizePx;  //文字サイズに対するテキスト幅の比率
        float size = f;
        float ratio = initialRatio;
        while (ratio >= 10.0f) {
            i -= 11;
            size -= density <= 1.0f ? 1.0f : 0.5f;
            ratio = i / sizePx;
            if (ratio >= initialRatio) {
                return f;
            }
        }
        return size;
    }

    /**
     * テキストをスタイルします.
     */
    private static void styleTextView(Context context, int id, String text, int color, float size) {
        // The context must be an Activity for the id lookup.
        TextView textView = ((Activity) context).findViewById(id);
        textView.setText(text);
        textView.setTextColor(color);
        // The size is applied in dip units, matching the dp value that fitTextSize returns.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * 広告のメッセージを表示します.
     */
    private static void showMessage(Context context, NativeCustomFormatAd nativeAd) {
        //広告テキストを装飾
        String message = wrapMessage(nativeAd.getText("message").toString().replace("\\n", "\n"));

        //フォントサイズ
        TextView msgSampleText = ((Activity) context).findViewById(R.id.msgSampleText);
        // The sample text is measured at the base 11.5 dp, and its desired width is what
        // fitTextSize shrinks against.
        msgSampleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.5f);
        float f = fitTextSize(context, 11.5f
                , (int) Layout.getDesiredWidth(msgSampleText.getText(), msgSampleText.getPaint()));

        //真ん中のテキスト
        int textColor = context.getResources().getColor(R.color.ad_text);
        // An absent textColor asset keeps the resource colour; an empty one also falls back to it.
        if (nativeAd.getText("textColor") != null) {
            textColor = nativeAd.getText("textColor").equals("") ? context.getResources().getColor(R.color.ad_text)
                    : Color.parseColor(nativeAd.getText("textColor").toString());
        }
        // The centre text view gets the wrapped message in the main text colour.
        styleTextView(context, R.id.msgText, message, textColor, f);

        //縁取りのテキスト
        int strokeColor = context.getResources().getColor(R.color.white);
        // An absent or empty textStrokeColor asset falls back to white.
        if (nativeAd.getText("textStrokeColor") != null) {
            strokeColor = nativeAd.getText("textStrokeColor").equals("") ? context.getResources().getColor(R.color.white)
                    : Color.parseColor(nativeAd.getText("textStrokeColor").toString());
        }
        // The same message in the stroke colour goes into the four text views named for the
        // corners.
        styleTextView(context, R.id.msgLeftUpper, message, strokeColor, f);
        styleTextView(context, R.id.msgRightUpper, message, strokeColor, f);
        styleTextView(context, R.id.msgLeftLower, message, strokeColor, f);
        styleTextView(context, R.id.msgRightLower, message, strokeColor, f);
    }
}
