/*
 * Robolectric tests for ListActivity, which is reached by storing a position in ParkingPrefs,
 * running the top screen's search and then tapping iv_mode_off. The tests check that each sort
 * menu item orders the rows, that a tapped row opens InfoActivity for its spot, that a recreated
 * list keeps its rows after a return from details, and that a refused vacancy sort shows a toast.
 */
package com.landevex.android.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import appinfo.ParkingPrefs;
import com.landevex.android.AppRunner;
import com.landevex.android.R;
import com.landevex.android.detail.InfoActivity;
import java.util.ArrayList;
import java.util.List;
import listing.ListItem;
import model.LocationData;
import model.ParkingSpot;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import rank.RankCalculator;

/** The result list, its three sort orders, and a row that opens the park's details. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {
  /**
   * The position goes into ParkingPrefs before launch so that the search runs there; the cast
   * fails if the iv_mode_off click opened some other screen.
   */
  private ListActivity openListAfterSearchAt(double lat, double lng) throws Exception {
    ParkingPrefs prefs = new ParkingPrefs(RuntimeEnvironment.getApplication(), Context.MODE_PRIVATE);
    prefs.setLatitude(lat);
    prefs.setLongitude(lng);
    Activity top = AppRunner.launch();
    AppRunner.search(top);
    top.findViewById(R.id.iv_mode_off).performClick();
    return (ListActivity) AppRunner.next(0);
  }

  /**
   * Maps each adapter row back to its ParkingSpot through the ListItem's spot index into
   * LocationData.getParkings(), so the checks see the spots in displayed order.
   */
  private static List<ParkingSpot> rows(ListView list) {
    List<ParkingSpot> spots = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      spots.add(LocationData.getParkings().get(((ListItem) list.getAdapter().getItem(i)).getSpotIndex()));
    }
    return spots;
  }

  @Test
  public void rowsSortByPriceDistanceAndVacancyAndOpenTheirPark() throws Exception {
    ListActivity list = openListAfterSearchAt(35.681382, 139.766084);
    ListView view = list.findViewById(R.id.list_view);
    assertEquals(LocationData.getParkings().size(), view.getAdapter().getCount());

    shadowOf(list).clickMenuItem(R.id.action_sort_distance);
    List<ParkingSpot> spots = rows(view);
    // Each neighbouring pair must be non-decreasing, so tied distances pass in any order.
    for (int i = 1; i < spots.size(); i++) assertTrue(spots.get(i - 1).getDistance() <= spots.get(i).getDistance());
    shadowOf(list).clickMenuItem(R.id.action_sort_availability);
    spots = rows(view);
    for (int i = 1; i < spots.size(); i++) assertTrue(spots.get(i - 1).getFullStatus() <= spots.get(i).getFullStatus());
    shadowOf(list).clickMenuItem(R.id.action_sort_price);
    spots = rows(view);
    for (int i = 1; i < spots.size(); i++) {
      // Prices are strings compared as parsed ints, so a text order such as "1000" before "200"
      // fails here.
      assertTrue(Integer.parseInt(spots.get(i - 1).getPrice()) <= Integer.parseInt(spots.get(i).getPrice()));
    }

    // spots still holds the price order, so the row built at position 2 shows spots.get(2); the
    // DOWN then UP pair is a tap on it.
    View row = view.getAdapter().getView(2, null, view);
    row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    Activity info = AppRunner.next(0);
    assertTrue(info instanceof InfoActivity);
    assertEquals(spots.get(2).getIndex(), RankCalculator.getSelectedIndex());
  }

  @Test
  public void aTurnedListKeepsItsRowsAfterAParksDetails() throws Exception {
    ActivityController<? extends Activity> turned = AppRunner.controller(openListAfterSearchAt(35.681382, 139.766084)).recreate();
    ListView view = turned.get().findViewById(R.id.list_view);
    View row = view.getAdapter().getView(0, null, view);
    row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    Activity info = AppRunner.next(0);
    // The list is stopped while details show, then gets RESULT_CANCELED and restarts, as on a
    // return by back.
    turned.pause().stop();
    info.finish();
    shadowOf(turned.get()).receiveResult(info.getIntent(), Activity.RESULT_CANCELED, null);
    turned.restart().resume();
    assertEquals(LocationData.getParkings().size(), view.getAdapter().getCount());
  }

  @Test
  public void vacancySortIsRefusedWithoutVacancyData() throws Exception {
    // At this position the availability sort is refused with errDlg_list_sort_error as a toast
    // instead of reordering.
    ListActivity list = openListAfterSearchAt(34.7025, 135.4959);
    shadowOf(list).clickMenuItem(R.id.action_sort_availability);
    assertEquals(list.getString(R.string.errDlg_list_sort_error), ShadowToast.getTextOfLatestToast());
  }
}
