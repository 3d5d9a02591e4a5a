/*
 * Tests what a search from the top screen shows and what it does on bad input. A normal search
 * must centre on the map point and put one marker per park plus one more on the map, with the
 * cheapest park's icon and the title, status and mode icons filled in. Invalid start and end times
 * must show their own dialog instead of searching. A failed request must show an error dialog and
 * post an error report, after which a search against the working server succeeds. Parks of equal
 * price must compare as equal.
 */
package com.landevex.android.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import api.ApiRequests;
import com.google.android.gms.maps.model.Marker;
import com.landevex.android.AppRunner;
import com.landevex.android.R;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;
import map.MapTop;
import model.LocationData;
import model.ParkingSpot;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import parking.json.DiscountPriceComparator;
import schedule.ScheduleUtils;

/** The search button sends the search for the map centre and the chosen time. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
  private TopActivity top;

  @Before
  public void startTop() throws Exception {
    top = (TopActivity) AppRunner.launch();
  }

  private String text(int id) {
    return ((TextView) top.findViewById(id)).getText().toString();
  }

  @Test
  public void searchShowsTheParksAroundTheMapCentre() {
    AppRunner.search(top);
    assertEquals(35.681382, LocationData.getLatitude(), 1e-4);
    int parks = LocationData.getParkings().size();
    assertTrue(parks > 5);
    assertEquals(parks + 1, MapTop.getMap().getMarkers().size());
    int cheapest = 0;
    for (Marker marker : MapTop.getMap().getMarkers()) {
      // The snippet starting with "1位" marks the first-ranked park, and its icon's resource name
      // must begin with mapmarker_r1.
      if (marker.getSnippet() != null && marker.getSnippet().startsWith("1位")) {
        cheapest = marker.getIcon().getResourceId();
      }
    }
    assertTrue(top.getResources().getResourceEntryName(cheapest).startsWith("mapmarker_r1"));
    // The title takes the form 周辺N件(low円～high円), built from the count and the price range in
    // LocationData.
    assertEquals("周辺" + LocationData.getParkingNum() + "件(" + LocationData.getPriceLow() + "円～"
        + LocationData.getPriceHigh() + "円)", text(R.id.search_title));
    String[] start = ScheduleUtils.getStartTimeParts();
    String[] end = ScheduleUtils.getEndTimeParts();
    assertEquals(start[0] + start[1] + end[0] + end[1],
        text(R.id.status_col_01) + text(R.id.status_col_02) + text(R.id.status_col_03) + text(R.id.status_col_04));
    assertEquals(View.VISIBLE, top.findViewById(R.id.iv_mode_off).getVisibility());
  }

  @Test
  public void badTimesShowTheirDialogInsteadOfSearching() {
    // Three bad pairs: a start 2 h in the past, a start equal to the end, and an end 25 h after a
    // start 3 h from now. Each pair matches the message at the same index.
    Calendar past = Calendar.getInstance();
    past.add(Calendar.HOUR_OF_DAY, -2);
    Calendar later = Calendar.getInstance();
    later.add(Calendar.HOUR_OF_DAY, 3);
    Calendar tooLate = (Calendar) later.clone();
    tooLate.add(Calendar.HOUR_OF_DAY, 25);
    Calendar[][] cases = {{past, later}, {later, later}, {later, tooLate}};
    int[] messages = {R.string.time_check_past, R.string.time_check_order, R.string.time_check_over24h};
    // LocationData is cleared first, so the final count of zero proves no search ran.
    LocationData.clear();
    for (int i = 0; i < cases.length; i++) {
      ScheduleUtils.setStartTime(cases[i][0]);
      ScheduleUtils.setEndTime(cases[i][1]);
      top.findViewById(R.id.btn_search).performClick();
      AppRunner.waitFor(() -> true);
      assertEquals(top.getString(messages[i]), AppRunner.dialogMessage(top));
      // After each rejection the start time must still be later than now.
      assertTrue(ScheduleUtils.getStartTime().after(Calendar.getInstance()));
    }
    assertEquals(0, LocationData.getParkings().size());
  }

  @Test
  public void aFailedSearchShowsItsDialogAndReportsThenALaterOneWorks() throws Exception {
    String working = ApiRequests.serverBase;
    AtomicReference<String> report = new AtomicReference<>();
    HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // The search path closes the connection without a response, so the request fails, while the
    // report path records the body it receives.
    broken.createContext("/v6.0/getSearchResult.cgi", exchange -> exchange.close());
    broken.createContext("/mng/reportAppError.cgi", exchange -> {
      report.set(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    });
    broken.start();
    ApiRequests.serverBase = "http://127.0.0.1:" + broken.getAddress().getPort();
    top.findViewById(R.id.btn_search).performClick();
    // The report and the dialog arrive separately, so the wait covers both.
    AppRunner.waitFor(() -> report.get() != null && AppRunner.dialogMessage(top) != null);
    broken.stop(0);
    assertTrue(AppRunner.dialogMessage(top).startsWith(top.getString(R.string.msg_err_dialog_netpark_search)));
    assertTrue(report.get().contains("07_Class=TopActivity"));

    // serverBase is static, so it is put back before the broken server is used again.
    ApiRequests.serverBase = working;
    AppRunner.search(top);
    assertTrue(LocationData.getParkings().size() > 0);
  }

  @Test
  public void parksOfOnePriceCompareAsEqual() {
    ParkingSpot one = new ParkingSpot();
    one.setPrice("500");
    ParkingSpot other = new ParkingSpot();
    other.setPrice("500");
    assertEquals(0, new DiscountPriceComparator().compare(one, other));
  }
}
