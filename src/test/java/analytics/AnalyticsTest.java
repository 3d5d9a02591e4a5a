/*
 * Walks the app's screens under Robolectric, then reads the analytics log through AppTrail.events
 * to check the screen-view events in visiting order and the park and navigation events. The second
 * test makes the relay answer the search with an empty body, then checks the logged error event
 * and the error report posted for it.
 */
package analytics;

import static analytics.AppTrail.events;
import static analytics.AppTrail.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import com.google.android.gms.maps.model.Marker;
import com.landevex.android.AppRunner;
import com.landevex.android.R;
import com.landevex.android.detail.InfoActivity;
import com.landevex.android.detail.StreetViewFragmentActivity;
import java.util.List;
import java.util.Map;
import map.MapTop;
import model.LocationData;
import model.ParkingSpot;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The screens' views and the app's events reach the analytics stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
  /**
   * The detail screen has two layouts that each hold a search_button; whichever of the two is
   * VISIBLE is searched, falling back to the other.
   */
  private static View visible(Activity activity, int layout, int other, int id) {
    View shown = activity.findViewById(layout);
    return (shown.getVisibility() == View.VISIBLE ? shown : activity.findViewById(other)).findViewById(id);
  }

  /**
   * Each call takes the next started intent off the shadow application's queue, so two calls in a
   * row return two different starts.
   */
  private static String nextStarted() {
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
  }

  @Test
  public void aWalkThroughTheScreensLogsTheirViewsAndEvents() throws Exception {
    AppTrail.serve();
    Activity top = AppRunner.launchOnPhone();
    // The button asks for the date-time screen; next(0) starts it so that its screen view is
    // logged, second in the expected list.
    top.findViewById(R.id.rl_btn_inout).performClick();
    AppRunner.next(0);
    top.findViewById(R.id.btn_search).performClick();
    AppRunner.waitFor(() -> MapTop.getMap().getMarkers().size() > 1);
    // After the search, this button asks for the list screen, which gives the third screen view.
    top.findViewById(R.id.iv_mode_off).performClick();
    AppRunner.next(0);

    List<ParkingSpot> parks = LocationData.getParkings();
    // Finds the first park with a non-empty reservation; the loop has no bound, so a result
    // without one ends in an index error.
    int reservable = 0;
    while (parks.get(reservable).getReservation().isEmpty()) {
      reservable++;
    }
    ParkingSpot park = parks.get(reservable);
    // The trailing "&" keeps index 1 from also matching a snippet with "&index=10&".
    String index = "&index=" + reservable + "&";
    Marker marker = MapTop.getMap().getMarkers().stream()
        .filter(m -> m.getSnippet() != null && m.getSnippet().contains(index)).findFirst().get();
    MapTop.getMap().clickInfoWindow(marker);
    Activity detail = AppRunner.next(0);
    assertTrue(detail instanceof InfoActivity);
    visible(detail, R.id.search_layout, R.id.search_copy_layout, R.id.search_button).performClick();
    assertTrue(nextStarted().startsWith("https://reserve.example/"));
    detail.findViewById(R.id.call_button).performClick();
    // Idling the main looper lets the choice dialog appear before its button is looked up.
    shadowOf(Looper.getMainLooper()).idle();
    ShadowDialog.getLatestDialog().findViewById(R.id.dialogPark).performClick();
    assertTrue(nextStarted().startsWith("google.navigation:"));
    View streetView = detail.findViewById(R.id.street_view_button);
    // The Street View button turns visible only after the detail screen finishes loading, so the
    // click waits for it.
    AppRunner.waitFor(() -> streetView.getVisibility() == View.VISIBLE);
    streetView.performClick();
    assertTrue(AppRunner.next(0) instanceof StreetViewFragmentActivity);

    // Events appear in the order the screens were shown; the detail screen reports a URL as its
    // screen_name.
    assertEquals(List.of(
        "screen_view Bundle[{screen_class=TopActivity, screen_name=トップ}]",
        "screen_view Bundle[{screen_class=InOutActivity, screen_name=日時設定}]",
        "screen_view Bundle[{screen_class=ListActivity, screen_name=一覧}]",
        "screen_view Bundle[{screen_class=InfoActivity, screen_name=https://landevex.example/park}]",
        "screen_view Bundle[{screen_class=StreetViewFragmentActivity, screen_name=ストリートビュー}]"),
        events("screen_view"));
    // Each value is matched with a trailing comma, so an id of 1 cannot pass by matching the start
    // of 12.
    String begin = events("view_parking").get(0);
    assertTrue(begin, begin.contains("item_variant=" + park.getId() + ",")
        && begin.contains("reservation=" + park.getReservation() + ",")
        && begin.contains("reservation_provider=" + park.getReservationProvider() + ","));
    String reservation = events("view_item").get(0);
    assertTrue(reservation, reservation.contains("item_category=" + park.getReservationProvider() + ",")
        && reservation.contains("item_name=" + park.getName() + ","));
    assertEquals(List.of("start_navi_app Bundle[{content_type=GoogleMaps, item_id="
        + park.getId() + "(" + park.getName() + ")}]"), events("start_navi_app"));
  }

  @Test
  public void anEmptySearchAnswerIsLoggedAndReported() throws Exception {
    AppTrail.serve();
    // Set after serve, because serve resets the flag.
    AppTrail.emptySearch = true;
    Activity top = AppRunner.launchOnPhone();
    top.findViewById(R.id.btn_search).performClick();
    // Other reports may arrive as well, so the wait is for the one whose class is TopActivity.
    AppRunner.waitFor(() -> requests("reportAppError.cgi").stream().anyMatch(r -> r.get("07_Class").equals("TopActivity")));
    assertEquals(List.of("parking_search_error Bundle[{item_name=search, description=responseが空文字でエラー, error_code=103}]"),
        events("parking_search_error"));
    Map<String, String> report = requests("reportAppError.cgi").stream()
        .filter(r -> r.get("07_Class").equals("TopActivity")).findFirst().get();
    assertEquals("response.body().string() == [空欄]", report.get("10_ErrContents"));
    // The report for the empty answer carries an empty method field.
    assertEquals("", report.get("08_Method"));
  }
}
