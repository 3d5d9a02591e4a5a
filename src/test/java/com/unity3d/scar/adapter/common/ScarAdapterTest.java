/*
 * Checks the adapter's c call in two cases. When the map b holds a D4.a_2 under the placement id,
 * that entry is shown with the given activity once the main looper runs. When no entry is stored,
 * the callback passed to the constructor receives a b_2 error.
 */
package com.unity3d.scar.adapter.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScarAdapterTest {
  @Test
  public void showsStoredAdOnMainThreadAndReportsMissingOne() {
    List<b_2> errors = new ArrayList<>();
    // The overrides of e and d do nothing, so only c and the map b take part in this test.
    j_2 adapter = new j_2(errors::add) {
      @Override public void e(Context context, D4.c_2 placement, g_2 listener) {}
      @Override public void d(Context context, D4.c_2 placement, h_2 listener) {}
    };
    Activity[] shown = new Activity[1];
    adapter.b.put("p1", (D4.a_2) activity -> shown[0] = activity);
    Activity activity = Robolectric.buildActivity(Activity.class).get();
    adapter.c(activity, "u1", "p1");
    // Idling the main looper runs any task that c posted there, so the assertion on shown[0] must
    // come after it.
    shadowOf(Looper.getMainLooper()).idle();
    assertSame(activity, shown[0]);

    adapter.c(activity, "u2", "p2");
    assertEquals(c_2.NO_AD_ERROR, errors.get(0).code);
    assertEquals("GMA", errors.get(0).getDomain());
    assertEquals("Could not find ad for placement 'p2'.", errors.get(0).message);
  }
}
