/*
 * Checks that the advertising id fetched when the top screen starts is sent as the "aaid" field of
 * the first search request.
 */
package app.utils;

import static analytics.AppTrail.requests;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import analytics.AppTrail;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.landevex.android.AppRunner;
import com.landevex.android.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The advertising id, fetched when the top screen starts, goes with the next search. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {
  @Test
  public void theAdvertisingIdIsFetchedAtStartAndSentWithTheNextSearch() throws Exception {
    AppTrail.serve();
    Activity top = AppRunner.launchOnPhone();
    // Two log lines under this tag are taken as the sign that the fetch has finished before the
    // search is pressed.
    AppRunner.waitFor(() -> ShadowLog.getLogsForTag("ExampleApp#GetterAndroidAdID").size() == 2);
    // The expected id is read from the same client the app uses, so the test needs no fixed value.
    String id = AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.getApplication()).getId();
    top.findViewById(R.id.btn_search).performClick();
    AppRunner.waitFor(() -> requests("getSearchResult.cgi").size() == 1);
    assertEquals(id, requests("getSearchResult.cgi").get(0).get("aaid"));
  }
}
