/*
 * Runs the app under Robolectric to check two things: that a banner view registered in
 * MobileAds.ads shows inside the ad container of the top and detail screens, and how the
 * interstitial's load outcome decides whether an error report is posted. Each test first calls
 * AppTrail.serve, so every request passes the local relay that records its form fields. The ads
 * map is cleared after each test.
 */
package ads;

import static analytics.AppTrail.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import analytics.AppTrail;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.maps.model.Marker;
import com.landevex.android.AppRunner;
import com.landevex.android.R;
import com.landevex.android.detail.InfoActivity;
import com.landevex.android.top.TopActivity;
import java.util.Map;
import map.MapTop;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The adaptive banners of the top and detail screens, and the interstitial's error report. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
  /**
   * MobileAds.ads is read through the class, so it outlives a test; clearing it here keeps one
   * test's views and ads from being served in the next.
   */
  @After
  public void clearAds() {
    MobileAds.ads.clear();
  }

  @Test
  public void bannersShowOnTopAndDetailAndANoFillInterstitialIsReported() throws Exception {
    AppTrail.serve();
    View topAd = new View(RuntimeEnvironment.getApplication());
    View detailAd = new View(RuntimeEnvironment.getApplication());
    // The view put under each key is the one the screen is expected to show: the first key for the
    // top screen, the second for the detail screen.
    MobileAds.ads.put("landevex-banner", topAd);
    MobileAds.ads.put("landevex-banner-test", detailAd);
    Activity top = AppRunner.launchOnPhone();
    // The banner view sits one level below the container, so the check climbs two parents rather
    // than one.
    assertSame(top.findViewById(R.id.ad_view_container), topAd.getParent().getParent());

    // No interstitial is registered here, and the test expects this to end in exactly one no-fill
    // error report; waitFor lets the looper and network threads run for up to five seconds.
    AppRunner.waitFor(() -> requests("reportAppError.cgi").size() == 1);
    Map<String, String> report = requests("reportAppError.cgi").get(0);
    assertEquals("AdMob", report.get("07_Class"));
    assertEquals("sendErrorReason()", report.get("08_Method"));
    assertEquals("[Ad]広告枠不足：広告要求は成功したが、広告枠不足のため応答が返ってこなかった", report.get("10_ErrContents"));
    assertEquals("1.0", report.get("02_AppVer"));
    assertEquals("5a1c0ffee5a1c0de", report.get("05_AndroidID"));
    // The 12 entries are 11 form fields plus the "path" entry that the relay adds to every
    // recorded request.
    assertEquals(12, report.size());

    top.findViewById(R.id.btn_search).performClick();
    // More than one marker on the map is taken as the sign that the search result has been drawn.
    AppRunner.waitFor(() -> MapTop.getMap().getMarkers().size() > 1);
    // Markers without a snippet are skipped before the match, and "&index=0" picks the first park
    // of the result.
    Marker park = MapTop.getMap().getMarkers().stream()
        .filter(m -> m.getSnippet() != null && m.getSnippet().contains("&index=0")).findFirst().get();
    MapTop.getMap().clickInfoWindow(park);
    Activity detail = AppRunner.next(0);
    assertTrue(detail instanceof InfoActivity);
    assertSame(detail.findViewById(R.id.ad_view_container), detailAd.getParent().getParent());
    // Waiting 300 ms gives any late report time to arrive, so the count of 1 shows that opening
    // the detail screen sends no second report.
    Thread.sleep(300);
    assertEquals(1, requests("reportAppError.cgi").size());
  }

  @Test
  public void theBannerStaysThroughPauseAndGoesWithTheScreenAndALoadedInterstitialIsNotReported()
      throws Exception {
    AppTrail.serve();
    View topAd = new View(RuntimeEnvironment.getApplication());
    MobileAds.ads.put("landevex-banner", topAd);
    MobileAds.ads.put("landevex-interstitial", new InterstitialAd());
    // The activity is built directly rather than through AppRunner, so that this controller can
    // drive pause, resume and destroy.
    ActivityController<TopActivity> top = Robolectric.buildActivity(TopActivity.class).setup();
    top.pause().resume();
    assertSame(top.get().findViewById(R.id.ad_view_container), topAd.getParent().getParent());
    // Destroying the screen must detach the banner, so afterwards the view has no parent.
    top.pause().stop().destroy();
    assertNull(topAd.getParent());
    // With an InterstitialAd registered, the load succeeds, and after the same 300 ms wait no
    // error report is expected.
    Thread.sleep(300);
    assertTrue(requests("reportAppError.cgi").isEmpty());
  }
}
