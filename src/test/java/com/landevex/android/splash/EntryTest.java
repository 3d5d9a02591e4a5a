/*
 * Tests the two splash entry points that take outside input: shared plain text and a custom-scheme
 * VIEW link. Before each test, API requests are pointed at a fresh local ParkServer, Play services
 * are installed, URLScheme is cleared and the saved latitude and longitude are set to zero.
 * share() builds the SEND intent, checks that the shared-text splash starts, and polls for the
 * activity the splash hands over to. The tests then read the map camera through MapTop and the
 * stored search state through LocationData.
 */
package com.landevex.android.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import api.ApiRequests;
import appinfo.ParkingPrefs;
import com.google.android.gms.maps.model.LatLng;
import com.landevex.android.AppRunner;
import com.landevex.android.R;
import com.landevex.android.post.PostSteps;
import com.landevex.android.top.TopActivity;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import map.MapTop;
import model.LocationData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import parkserver.ParkServer;
import scheme.URLScheme;

/** Shared text and the URL scheme as ways into the app. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {
  @Before
  public void phone() throws Exception {
    // ApiRequests.serverBase is a static field, so it has to be set before any activity sends a
    // request.
    ApiRequests.serverBase = ParkServer.start();
    AppRunner.installPlayServices();
    URLScheme.clear();
    ParkingPrefs prefs = new ParkingPrefs(RuntimeEnvironment.getApplication(), Context.MODE_PRIVATE);
    // With the saved place at 0,0, the plain-text test below still expects the camera at latitude
    // 35.681382, the same start LaunchTest expects from a fresh launch, so a zero place does not
    // become the start.
    prefs.setLatitude(0);
    prefs.setLongitude(0);
  }

  /**
   * Sends the text as a plain-text SEND intent limited to this app's package and returns the
   * activity that follows the splash, or null if none arrives in time.
   */
  private static Activity share(String text) throws InterruptedException {
    Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    Activity splash = AppRunner.start(send);
    assertTrue(splash instanceof SplashActivity_Shared);
    Activity next = AppRunner.next(500);
    // After the first 500 ms wait, this tries up to 50 more rounds of a 100 ms sleep plus a 100 ms
    // wait, about 10 s in all, because a shared page has to be fetched over HTTP before the
    // handover.
    for (int i = 0; i < 50 && next == null; i++) {
      Thread.sleep(100);
      next = AppRunner.next(100);
    }
    return next;
  }

  private static LatLng camera() {
    return MapTop.getMap().getCameraPosition().target;
  }

  @Test
  public void sharedMapsLinksAndPagesBecomeTheStartPlace() throws Exception {
    // The text holds a maps link of the form @lat,lng,zoom, and the camera must land on
    // 35.6595,139.7005 within 1e-4.
    assertTrue(share("渋谷駅 https://www.google.com/maps/@35.6595,139.7005,17z") instanceof TopActivity);
    assertEquals(35.6595, camera().latitude, 1e-4);
    assertEquals(139.7005, camera().longitude, 1e-4);

    // Port 0 lets the system pick a free port, which is read back to build the site URL.
    HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    page.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      // /shop holds a bracketed coordinate pair beside a maps place link, /map holds an image
      // whose query has center=lat,lng, and any other path holds text with no coordinates, which
      // is used for the failure case.
      byte[] html = (path.equals("/shop") ? "<a href=\"https://www.google.com/maps/place/x\">[35.6895,139.6917]</a>"
          : path.equals("/map") ? "<img src=\"/static?center=35.7101,139.8107&zoom=16\">" : "<p>駐車場なし</p>")
          .getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, html.length);
      exchange.getResponseBody().write(html);
      exchange.close();
    });
    page.start();
    String site = "http://127.0.0.1:" + page.getAddress().getPort();
    Activity top = share("おすすめの店 " + site + "/shop");
    assertTrue(top instanceof TopActivity);
    assertEquals(35.6895, camera().latitude, 1e-4);
    assertTrue(share("地図 " + site + "/map") instanceof TopActivity);
    assertEquals(35.7101, camera().latitude, 1e-4);
    // No toast has been shown yet, so the latest toast checked at the end can only come from the
    // /none share.
    assertEquals(0, ShadowToast.shownToastCount());
    // That page has no place in it, so the test expects the error toast instead of a new start
    // place, and it does not check what share returns.
    share("店 " + site + "/none");
    page.stop(0);
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_error), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void textWithoutAnAddressOpensTopAsUsual() throws Exception {
    assertTrue(share("駐車場どこ？") instanceof TopActivity);
    assertEquals(35.681382, camera().latitude, 1e-4);
  }

  @Test
  public void aUrlSchemeSetsTheScheduleAndThePlaceAndSearches() {
    // A date of 20301224 and a time of 0930 must show as "12月24日(火)9:30". A 90-minute duration
    // must give an end of 11:00. lat and lng set the camera, and with auto=1 the markers appear
    // without anyone pressing search.
    Intent view = new Intent(Intent.ACTION_VIEW,
        Uri.parse("landevex://search?date=20301224&time=0930&duration=90&lat=34.7025&lng=135.4959&auto=1"));
    Activity splash = AppRunner.start(view);
    assertTrue(splash instanceof SplashActivity_URL_Scheme);
    Activity top = AppRunner.next(500);
    assertEquals("12月24日(火)9:30", ((TextView) top.findViewById(R.id.status_col_01)).getText() + ""
        + ((TextView) top.findViewById(R.id.status_col_02)).getText());
    assertEquals("11:00", ((TextView) top.findViewById(R.id.status_col_04)).getText().toString());
    assertEquals(34.7025, camera().latitude, 1e-4);
    // LocationData is checked only after markers exist, because the search result arrives
    // asynchronously.
    AppRunner.waitFor(MapTop::hasMarkers);
    assertEquals(34.7025, LocationData.getLatitude(), 1e-4);
  }

  @Test
  public void aUrlSchemeFromTheCurrentLocationSearchesThere() {
    // current=1 takes the place of lat and lng, so the device is moved and fine location is
    // granted before launch, and both the camera and the search use 33.5902,130.4207.
    PostSteps.moveTo(33.5902, 130.4207);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    AppRunner.start(new Intent(Intent.ACTION_VIEW, Uri.parse("landevex://search?current=1&auto=1")));
    AppRunner.next(500);
    AppRunner.waitFor(MapTop::hasMarkers);
    assertEquals(33.5902, camera().latitude, 1e-4);
    assertEquals(33.5902, LocationData.getLatitude(), 1e-4);
  }
}
