/*
 * Drives the top screen under Robolectric at xxhdpi, with a native custom-format ad placed in
 * MobileAds.ads. Checks when the floating ad appears, how its image and banner layouts are sized
 * and filled, and which native_ad events AppTrail records. In these tests a listener of -1 leads
 * to the image ad in ad_fl, and 0 leads to the text banner in ad_container. Each test sets the
 * start count in ParkingPrefs before launching, because the ad is held before the fourth start and
 * while a hidden interval runs. Each test then waits out the show delay before checking.
 */
package nativeads;

import static analytics.AppTrail.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import analytics.AppTrail;
import appinfo.ParkingPrefs;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.landevex.android.AppRunner;
import com.landevex.android.R;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** The floating native ad of the top screen, its two layouts, its gates and its events. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class FloatingAdTest {
  private final Context app = RuntimeEnvironment.getApplication();
  /**
   * The tests set start counts and the hidden interval through this object before launching,
   * relying on the launched app reading the same preferences.
   */
  private final ParkingPrefs prefs = new ParkingPrefs(app, Context.MODE_PRIVATE);

  @Before
  public void serve() throws Exception {
    AppTrail.serve();
  }

  @After
  public void clearAds() {
    // Removes the ad that handAd registered, so a later test does not pick it up.
    MobileAds.ads.clear();
  }

  /**
   * Builds an ad with a 100 x 40 ARGB image under the asset key image plus the given text assets.
   * It sets the listener field that decides the layout and registers the ad in MobileAds.ads,
   * where the launched screen looks it up.
   */
  private void handAd(int listener, Map<String, CharSequence> texts) {
    Bitmap image = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
    NativeCustomFormatAd ad = new NativeCustomFormatAd("", texts,
        Map.of("image", new NativeAd.Image(new BitmapDrawable(app.getResources(), image))));
    ad.listener = listener;
    MobileAds.ads.put("YOUR_AD_UNIT_ID", ad);
  }

  /** Starts the app for its fourth time, the first start with the ad gates open. */
  private Activity fourthStart() {
    // Three prior starts are counted here, so the launch below is the fourth.
    for (int i = 0; i < 3; i++) {
      prefs.incrementStartCount();
    }
    Activity top = AppRunner.launchOnPhone();
    top.onWindowFocusChanged(true); // as on a phone, the resumed screen's window gets the focus
    return top;
  }

  private static void waitOutTheDelay() throws InterruptedException {
    // The real 2.7 s sleep plus 0.5 s of idled main-looper time covers the show delay, whether the
    // delay is counted by the clock or by posted looper tasks.
    Thread.sleep(2700);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
  }

  private static void release(View view, float x, float y) {
    // Only the release is sent, with down and event times of 0; the ad reacts to where the up
    // event lands.
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
  }

  @Test
  public void imageAdShowsAfterTheWaitThenClicksAndClosesFromItsCorner() throws Exception {
    handAd(-1, Map.of("GoogleAnalyticsTrackingID", "UA-77"));
    Activity top = fourthStart();
    View area = top.findViewById(R.id.ad_fl);
    ImageView image = top.findViewById(R.id.ad_customImageView);
    assertEquals(View.GONE, area.getVisibility());
    waitOutTheDelay();
    assertEquals(View.VISIBLE, area.getVisibility());
    // At xxhdpi one dp is 3 px, so 205 x 3 = 615 and 48 x 3 = 144.
    assertEquals(615, image.getLayoutParams().width); // 205 x 48 dp
    assertEquals(144, image.getLayoutParams().height);
    assertEquals(List.of("native_ad Bundle[{item_name=show, tracking_id=UA-77}]"), events("native_ad"));

    // A release at (300, 90), away from the top-left corner, counts as a click and leaves the ad
    // shown.
    release(image, 300, 90);
    assertEquals(View.VISIBLE, area.getVisibility());
    assertEquals("native_ad Bundle[{item_name=click, tracking_id=UA-77}]", events("native_ad").get(1));

    // A release at (45, 50), inside the top-left corner of the image, closes the ad instead of
    // clicking it.
    release(image, 45, 50);
    assertEquals(View.GONE, area.getVisibility());
    assertEquals("native_ad Bundle[{item_name=close, tracking_id=UA-77}]", events("native_ad").get(2));
    assertEquals(0, prefs.getHiddenIntervalDays());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured with real glyphs
  public void bannerAdShowsWrappedTextWithOutlineAndClosesWithItsButton() throws Exception {
    // Listener 0 selects the banner layout. The empty textStrokeColor leaves the outline at white,
    // and the literal backslash-n in message becomes a line break.
    handAd(0, Map.of("GoogleAnalyticsTrackingID", "UA-78", "textColor", "#D32F2F", "textStrokeColor", "",
        "message", "ABCDEFGHIJKLMNOPQRSTUVWXYZ\\nあいうえおかきくけこさしすせそ"));
    Activity top = fourthStart();
    waitOutTheDelay();
    View area = top.findViewById(R.id.ad_container);
    assertEquals(View.VISIBLE, area.getVisibility());
    assertEquals(View.GONE, top.findViewById(R.id.ad_fl).getVisibility());
    ImageView icon = top.findViewById(R.id.iv_ad);
    assertEquals(186, icon.getLayoutParams().width); // 62 dp
    TextView text = top.findViewById(R.id.msgText);
    // The first line wraps after 21 letters at the measured width. The backslash-n ends the second
    // line after VWXYZ, and the kana line is cut with an ellipsis after ten characters.
    assertEquals("ABCDEFGHIJKLMNOPQRSTU\nVWXYZ\nあいうえおかきくけこ…", text.getText().toString());
    assertEquals(Color.parseColor("#D32F2F"), text.getCurrentTextColor());
    // 11.5 sp times the xxhdpi scale of 3 gives 34.5 px.
    assertEquals(11.5f * 3, text.getTextSize(), 0.01f);
    // The four offset copies that draw the outline must carry the same text as msgText, in white.
    for (int id : new int[] {R.id.msgLeftUpper, R.id.msgRightUpper, R.id.msgLeftLower, R.id.msgRightLower}) {
      TextView outline = top.findViewById(id);
      assertEquals(text.getText(), outline.getText());
      assertEquals(Color.WHITE, outline.getCurrentTextColor());
    }

    // Equal right edges place the close button flush with the right side of the ad area.
    assertEquals(top.findViewById(R.id.adArea).getRight(), top.findViewById(R.id.closeButton).getRight());
    top.findViewById(R.id.adArea).performClick();
    assertEquals("native_ad Bundle[{item_name=click, tracking_id=UA-78}]", events("native_ad").get(1));
    top.findViewById(R.id.closeButton).performClick();
    assertEquals(View.GONE, area.getVisibility());
    assertEquals("native_ad Bundle[{item_name=close, tracking_id=UA-78}]", events("native_ad").get(2));
    assertEquals(0, prefs.getHiddenIntervalDays());
  }

  @Test
  public void aBannerAdWithoutAMessageShowsNothingAndCountsNoImpression() throws Exception {
    // With an empty message the banner stays hidden. No log under the NativeCustomFormatAd tag is
    // taken as no impression recorded.
    handAd(0, Map.of("GoogleAnalyticsTrackingID", "UA-80", "message", ""));
    Activity top = fourthStart();
    waitOutTheDelay();
    assertEquals(View.GONE, top.findViewById(R.id.ad_container).getVisibility());
    assertTrue(ShadowLog.getLogsForTag("NativeCustomFormatAd").isEmpty());
  }

  @Test
  public void gatesHoldTheAdBeforeTheFourthStartAndForADayAfterAClose() throws Exception {
    handAd(-1, Map.of("GoogleAnalyticsTrackingID", "UA-79"));
    // Two prior starts make the launch below the third, one start before the gate opens.
    prefs.incrementStartCount();
    prefs.incrementStartCount();
    Activity third = AppRunner.launchOnPhone();
    // Starting the hidden interval before the next launch keeps the ad held on the fourth start as
    // well.
    prefs.saveHiddenIntervalStart();
    Activity fourth = AppRunner.launchOnPhone();
    waitOutTheDelay();
    assertEquals(View.GONE, third.findViewById(R.id.ad_fl).getVisibility());
    assertEquals(View.GONE, fourth.findViewById(R.id.ad_fl).getVisibility());
    assertTrue(events("native_ad").isEmpty());

    // A press of two fingers held on the header for over five seconds brings the ad at once.
    MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
    fingers[1].id = 1;
    MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
    // A single ACTION_MOVE with two pointers, at event time 5001 ms after a down time of 0, stands
    // for two fingers held on the header for over five seconds.
    fourth.findViewById(R.id.search_title).dispatchTouchEvent(MotionEvent.obtain(0, 5001,
        MotionEvent.ACTION_MOVE, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
    assertEquals(View.VISIBLE, fourth.findViewById(R.id.ad_fl).getVisibility());
    assertEquals(List.of("native_ad Bundle[{item_name=show, tracking_id=UA-79}]"), events("native_ad"));
  }
}
