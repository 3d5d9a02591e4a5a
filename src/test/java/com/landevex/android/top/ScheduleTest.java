/*
 * Tests the screen for entry time and duration that opens from the top screen. openInOut clicks
 * the button, pauses the top screen as Android does when another activity covers it, and takes the
 * InOutActivity that started. pick sets a NumberPicker and then fires its change listener by hand.
 * The test checks that Start updates the status line and what the next search stores in
 * LocationData, and that Close leaves the status and ScheduleUtils' end time as they were.
 */
package com.landevex.android.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.landevex.android.AppRunner;
import com.landevex.android.R;
import com.landevex.android.inout.InOutActivity;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import model.LocationData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import schedule.ScheduleUtils;

/** Entry time and duration from InOutActivity, and what the next search sends. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
  private TopActivity top;

  @Before
  public void startTop() throws Exception {
    top = (TopActivity) AppRunner.launch();
  }

  private InOutActivity openInOut() {
    top.findViewById(R.id.rl_btn_inout).performClick();
    AppRunner.controller(top).pause();
    return (InOutActivity) AppRunner.next(0);
  }

  private static void pick(Activity inOut, int id, int value) {
    NumberPicker picker = inOut.findViewById(id);
    int old = picker.getValue();
    picker.setValue(value);
    // NumberPicker.setValue does not call the change listener, so the listener is fetched from the
    // shadow and called with the old and new values.
    shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
  }

  private String status() {
    return ((TextView) top.findViewById(R.id.status_col_01)).getText() + " "
        + ((TextView) top.findViewById(R.id.status_col_02)).getText();
  }

  @Test
  public void startSetsTheNextSearchsTimesAndCloseChangesNothing() {
    InOutActivity inOut = openInOut();
    // The asserts below show what these picks mean: date index 1 is tomorrow, minute index 3 with
    // hour 10 gives 10:30, and period index 7 gives a 120-minute duration.
    pick(inOut, R.id.after_schedule_date_pkr, 1);
    pick(inOut, R.id.after_schedule_hour_pkr, 10);
    pick(inOut, R.id.after_schedule_minute_pkr, 3);
    pick(inOut, R.id.after_schedule_period_pkr, 7);
    inOut.findViewById(R.id.after_schedule_start_btn).performClick();
    assertTrue(inOut.isFinishing());
    AppRunner.back(inOut, top);

    Calendar tomorrow = Calendar.getInstance();
    tomorrow.add(Calendar.DATE, 1);
    assertEquals(new SimpleDateFormat("M月d日(E)", Locale.JAPAN).format(tomorrow.getTime()) + " 10:30", status());
    AppRunner.search(top);
    // The search stores the start date as yyyyMMdd and the start time as HHmm, here "1030".
    assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.JAPAN).format(tomorrow.getTime()), LocationData.getStartDate());
    assertEquals("1030", LocationData.getStartTime());
    assertEquals(120, LocationData.getDuration());

    // Snapshot taken before the second visit, whose picks must all be thrown away by Close.
    String before = status();
    long end = ScheduleUtils.getEndTime().getTimeInMillis();
    inOut = openInOut();
    pick(inOut, R.id.after_schedule_hour_pkr, 15);
    pick(inOut, R.id.after_schedule_period_pkr, 2);
    inOut.findViewById(R.id.after_schedule_close_btn).performClick();
    assertTrue(inOut.isFinishing());
    AppRunner.back(inOut, top);
    assertEquals(before, status());
    assertEquals(end, ScheduleUtils.getEndTime().getTimeInMillis());
  }
}
