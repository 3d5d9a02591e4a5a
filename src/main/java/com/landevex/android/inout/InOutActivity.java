/*
 * Lets the user pick a parking start (date, hour and ten-minute slot) and a duration with four
 * number pickers, and shows the resulting start time and time range as text. onCreate binds the
 * views, sets picker ranges and then loads the current choice from ScheduleUtils. Every picker
 * change rebuilds the shared start Calendar before the summary is redrawn. The start button writes
 * the start time and end offset back to ScheduleUtils and the duration to ParkingPrefs, then
 * finishes; instance state goes through ScheduleUtils and BundleState slot 0. Two headers swap
 * which of two animated panels is open.
 */
package com.landevex.android.inout;

import analytics.Analytics;
import app.utils.BundleState;
import app.utils.DateUtils;
import app.utils.DialogHelper;
import appinfo.ParkingPrefs;
import schedule.HeightAnimation;
import schedule.ScheduleUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.landevex.android.R;

import java.util.Calendar;

public class InOutActivity extends AppCompatActivity implements NumberPicker.OnValueChangeListener, View.OnClickListener
{
    private TextView dateTimeText;
    private TextView summaryText;
    private NumberPicker datePicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private NumberPicker durationPicker;
    /**
     * Start time rebuilt by updateDateTime from the date, hour and minute pickers. updateSummary,
     * onSaveInstanceState and the start button all read it, so updateDateTime has to run before
     * any of them.
     */
    private Calendar calendar;

    /**
     * Arrow size, read on the first window focus. animatePanel rotates the arrow around half of
     * each value, so the pivot is 0,0 until then.
     */
    private int arrowWidth;
    private int arrowHeight;
    /**
     * Panel heights, measured once on the first window focus while both panels are still laid out
     * at full size. Later open and close animations use these values.
     */
    private int upperPanelHeight;
    private int lowerPanelHeight;
    /**
     * True until the first onWindowFocusChanged has measured the panels. After that, every window
     * focus change calls togglePanels instead of measuring again.
     */
    private boolean firstLayout;
    private LinearLayout upperPanel;
    private LinearLayout lowerPanel;
    private ImageView upperArrow;
    private ImageView lowerArrow;

    /**
     * Labels for the minute picker. The picker index times ten is the minute: index 4 shows "40",
     * and updateDateTime parses it to 40.
     */
    final String[] minuteLabels = { "00", "10", "20", "30", "40", "50" };
    /**
     * 52 duration labels, so index 51 is the last. Indexes 0 to 4 step by ten minutes, then the
     * labels go in half-hour steps from 1 to 24 hours. The index, not the label, is what goes to
     * ScheduleUtils.computeIntervalMinutes and formatTimeRange.
     */
    final String[] durationLabels = { "　10分間", "　20分間", "　30分間", "　40分間", "　50分間",
            "　 1時間", " 1.5時間", "　 2時間", " 2.5時間", "　 3時間", " 3.5時間", "　 4時間",
            " 4.5時間", "　 5時間", " 5.5時間", "　 6時間", " 6.5時間", "　 7時間", " 7.5時間",
            "　 8時間", " 8.5時間", "　 9時間", " 9.5時間", "　10時間", "10.5時間", "　11時間",
            "11.5時間", "　12時間", "12.5時間", "　13時間", "13.5時間", "　14時間", "14.5時間",
            "　15時間", "15.5時間", "　16時間", "16.5時間", "　17時間", "17.5時間", "　18時間",
            "18.5時間", "　19時間", "19.5時間", "　20時間", "20.5時間", "　21時間", "21.5時間",
            "　22時間", "22.5時間", "　23時間", "23.5時間", "　24時間" };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_schedule);
        // Set before any layout so that the first focus callback measures the panels instead of
        // toggling them.
        firstLayout = true;

        // Order matters: the pickers get their ranges and labels before applySavedValues sets
        // their positions. The stored positions are therefore applied against the final ranges
        // rather than the layout defaults.
        bindViews();
        setupPickers();
        applySavedValues();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Views are looked up and header listeners attached on every focus change; only the block
        // below depends on whether this is the first call.
        upperPanel = findViewById(R.id.after_schedule_datetime_layout);
        lowerPanel = findViewById(R.id.after_schedule_period_layout);

        LinearLayout upperHeader = findViewById(R.id.after_schedule_chosen_datetime_header_layout);
        upperHeader.setOnClickListener(this);
        LinearLayout lowerHeader = findViewById(R.id.after_schedule_chosen_period_header_layout);
        lowerHeader.setOnClickListener(this);

        upperArrow = findViewById(R.id.afterScheduleDateTimeArrow);
        lowerArrow = findViewById(R.id.afterSchedulePeriodArrow);

        // Measures the panels and the arrow before anything shrinks them. Both panel animations
        // then run with zero duration and an end height of 0. Code 10 gives the upper arrow the
        // collapsed drawable, code 11 gives the lower arrow the expanded drawable, and neither
        // arrow rotates.
        if (firstLayout)
        {
            upperPanelHeight = upperPanel.getHeight();
            lowerPanelHeight = lowerPanel.getHeight();

            arrowHeight = upperArrow.getHeight();
            arrowWidth = upperArrow.getWidth();

            animatePanel(upperArrow, upperPanel, upperPanelHeight, 0, 10);
            animatePanel(lowerArrow, lowerPanel, lowerPanelHeight, 0, 11);
            firstLayout = false;
        }
        else
        {
            // Any later focus change, gained or lost, swaps the open panel.
            togglePanels();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The start time is recomputed before the summary, because the summary reads the calendar
        // field.
        updateDateTime();
        updateSummary();

        Analytics.getInstance(this).sendScreenView(
                R.string.screen_modal_schedule, "InOutActivity");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads back slot 0, the same slot onSaveInstanceState writes. The ScheduleUtils values
        // are therefore in place before applySavedValues copies them into the pickers and the
        // texts are redrawn.
        BundleState.restoreState(savedInstanceState, 0);
        applySavedValues();
        updateDateTime();
        updateSummary();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Pushes the current picker choice into ScheduleUtils before saving slot 0, so a recreated
        // screen shows the in-progress choice even though start was not pressed.
        ScheduleUtils.setStartTime(calendar);
        ScheduleUtils.setEndTimeOffset(ScheduleUtils.computeIntervalMinutes(durationPicker
                .getValue()));
        ScheduleUtils.setTodayIndex(datePicker.getValue());
        BundleState.saveState(outState, 0);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.after_schedule_start_btn)
        {
            // Stores the chosen start and the end offset in minutes, derived from the duration
            // index. The same minutes value is also kept in ParkingPrefs.
            ScheduleUtils.setStartTime(calendar);
            ScheduleUtils.setEndTimeOffset(ScheduleUtils.computeIntervalMinutes(durationPicker
                    .getValue()));
            final ParkingPrefs prefs = new ParkingPrefs(this, Context.MODE_PRIVATE);
            prefs.setParkingTime(ScheduleUtils.computeIntervalMinutes(durationPicker.getValue()));
            finish();
        }
        else if (v.getId() == R.id.after_schedule_close_btn)
        {
            // Close writes nothing itself before finishing.
            finish();
        }
        else if (v.getId() == R.id.after_schedule_chosen_datetime_header_layout)
        {
            // Both headers do the same thing: togglePanels decides from the current heights which
            // panel opens.
            togglePanels();
        }
        else if (v.getId() == R.id.after_schedule_chosen_period_header_layout)
        {
            togglePanels();
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal)
    {
        // Date, hour and minute changes alter the start time, so the calendar is rebuilt first. A
        // duration change leaves the start as it is, so only the range text is redrawn.
        if (picker != durationPicker)
        {
            updateDateTime();
            updateSummary();
        }
        else
        {
            updateSummary();
        }
    }

    private void bindViews()
    {
        dateTimeText = findViewById(R.id.after_schedule_datatime);
        summaryText = findViewById(R.id.after_schedule_summary);

        datePicker = findViewById(R.id.after_schedule_date_pkr);
        datePicker.setOnValueChangedListener(this);
        // Each picker's displayed labels are cleared here. setupPickers then sets the ranges and
        // gives new labels to the date, minute and duration pickers, so the hour picker shows
        // plain numbers.
        datePicker.setDisplayedValues(null);

        hourPicker = findViewById(R.id.after_schedule_hour_pkr);
        hourPicker.setOnValueChangedListener(this);
        hourPicker.setDisplayedValues(null);

        minutePicker = findViewById(R.id.after_schedule_minute_pkr);
        minutePicker.setOnValueChangedListener(this);
        minutePicker.setDisplayedValues(null);

        durationPicker = findViewById(R.id.after_schedule_period_pkr);
        durationPicker.setOnValueChangedListener(this);
        durationPicker.setDisplayedValues(null);

        // Start and close are LinearLayouts routed to onClick, which tells them apart by id.
        LinearLayout startButton = findViewById(R.id.after_schedule_start_btn);
        startButton.setOnClickListener(this);
        LinearLayout closeButton = findViewById(R.id.after_schedule_close_btn);
        closeButton.setOnClickListener(this);
    }

    /**
     * Copies the stored choice from ScheduleUtils into the pickers. aTrace holds the last step
     * passed, so a NullPointerException is reported together with the step it followed. The minute
     * becomes a slot index by integer division: a stored minute of 37 gives 37 / 10 = 3, shown as
     * "30". The duration index is toSlotIndex applied to the minutes between the stored start and
     * end.
     */
    private void applySavedValues()
    {
        // reset position
        String aTrace = "";

        try
        {
            datePicker.setValue(ScheduleUtils.getTodayIndex());
            aTrace = "Trace - 1";
            hourPicker.setValue(ScheduleUtils.getCurrentField(0));
            aTrace = "Trace - 2";
            minutePicker.setValue(Math
                    .round(ScheduleUtils.getCurrentField(1) / 10));
            aTrace = "Trace - 3";
            durationPicker.setValue(ScheduleUtils.toSlotIndex(ScheduleUtils.getMinutesBetween(ScheduleUtils.getStartTime(),
                    ScheduleUtils.getEndTime())));
        }
        catch (NullPointerException e)
        {
            DialogHelper.reportError("InOutActivity", "setInit()",
                    aTrace, "", e.getMessage());
        }
    }

    /**
     * Sets ranges, labels and wrapping for the four pickers; only the hour picker gets an explicit
     * minimum. aTrace works as in applySavedValues.
     */
    private void setupPickers()
    {
        String aTrace = "";

        try
        {
            String[] dates = ScheduleUtils.buildWeekLabels(this);

            aTrace = "Trace - 1";
            // The date picker has one position per label from buildWeekLabels and stops at both
            // ends.
            datePicker.setMaxValue(dates.length - 1);
            datePicker.setDisplayedValues(dates);
            datePicker.setWrapSelectorWheel(false); // 日付のローテーション禁止

            aTrace = "Trace - 2";
            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(23);
            hourPicker.setWrapSelectorWheel(false);

            aTrace = "Trace - 3";
            minutePicker.setMaxValue(minuteLabels.length - 1);
            minutePicker.setDisplayedValues(minuteLabels);
            // Minutes wrap from "50" back to "00".
            minutePicker.setWrapSelectorWheel(true);

            aTrace = "Trace - 4";
            durationPicker.setMaxValue(durationLabels.length - 1);
            durationPicker.setDisplayedValues(durationLabels);
            // Duration wraps from the last label back to the first.
            durationPicker.setWrapSelectorWheel(true);
        }
        catch (NullPointerException e)
        {
            DialogHelper.reportError("InOutActivity", "setNumberPicker()",
                    aTrace, "", e.getMessage());
        }
    }

    /**
     * Chooses a start height, an end height and an arrow drawable from the direction code, then
     * runs a HeightAnimation on the panel. For codes other than 10 and 11 it also rotates the
     * arrow about its centre. With a measured height of 300: code 1 animates from -300 to 300 and
     * turns the arrow -180 degrees; code 2 goes from 300 to 0 and turns it +180; code 10 goes from
     * 0 to 0. Any other code gets the expanded drawable, 0 to 0, and a rotation of 0 degrees.
     */
    private void animatePanel(ImageView arrow, LinearLayout targetPanel,
                              int originalHeight, int duration, int direction)
    {
        final int dropDown = 1;
        final int moveUp = 2;
        final int normalRest = 10;
        final int slideRest = 11;
        int height = 0;
        int rotate = 0;

        switch (direction)
        {
            case dropDown:
                rotate = -180;
                height = originalHeight;
                originalHeight = -originalHeight;
                arrow.setBackgroundResource(R.drawable.btn_expanded_bg);
                break;
            case moveUp:
                rotate = 180;
                height = 0;
                arrow.setBackgroundResource(R.drawable.btn_collapsed_bg);
                break;
            case normalRest:
                arrow.setBackgroundResource(R.drawable.btn_collapsed_bg);
                originalHeight = 0;
                height = 0;
                break;
            case slideRest:
                // collapses from the measured height without rotating the arrow
                arrow.setBackgroundResource(R.drawable.btn_expanded_bg);
                height = 0;
                break;
            default:
                arrow.setBackgroundResource(R.drawable.btn_expanded_bg);
                originalHeight = 0;
                height = 0;
                break;
        }

        if (direction != normalRest && direction != slideRest)
            rotateArrow(arrow, rotate, arrowWidth / 2, arrowHeight / 2);

        Animation panelAnim = new HeightAnimation(targetPanel, originalHeight, height);
        panelAnim.setDuration(duration);
        targetPanel.startAnimation(panelAnim);
    }

    private void rotateArrow(ImageView arrow, int angle, int px, int py)
    {
        // Each rotation starts from 0 degrees, and setFillAfter keeps the arrow at the end angle
        // once the 500 ms run finishes.
        RotateAnimation ra = new RotateAnimation(0, angle, px, py);
        ra.setDuration(500);
        ra.setFillAfter(true);
        arrow.startAnimation(ra);
    }

    private void togglePanels()
    {
        // Both tests read the current laid-out heights, which the animations started here do not
        // change at once. If the upper panel has height, it gets code 1 and the lower panel code
        // 2; if the lower one has height, the codes swap. If neither has height, nothing runs; if
        // both do, the second pair is started last on each view.
        if (upperPanel.getHeight() > 0)
        {
            // ∧
            animatePanel(upperArrow, upperPanel, upperPanelHeight, 500, 1);
            animatePanel(lowerArrow, lowerPanel, lowerPanelHeight, 500, 2);
        }

        if (lowerPanel.getHeight() > 0)
        {
            // ∨
            animatePanel(upperArrow, upperPanel, upperPanelHeight, 500, 2);
            animatePanel(lowerArrow, lowerPanel, lowerPanelHeight, 500, 1);
        }
    }

    private void updateDateTime()
    {
        // 駐車開始時刻
        calendar = ScheduleUtils.getWeekDay(datePicker.getValue());
        // getWeekDay maps the date picker index to a Calendar for that day, and the hour and
        // minute are then set from the pickers. Hour 9 with minute index 2 gives 9 and 20.
        int hour = hourPicker.getValue();
        String min = minuteLabels[minutePicker.getValue()];

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, Integer.parseInt(min));

        // Mode 0 formatting returns the date and time as separate parts, shown joined by one
        // space.
        String[] formattedDate = DateUtils.formatDateAndTime(calendar.getTime(), 0);
        dateTimeText.setText(formattedDate[0].concat(" ").concat(formattedDate[1]));
    }

    /**
     * Reads the calendar field, so callers run updateDateTime first whenever the start may have
     * changed.
     */
    private void updateSummary()
    {
        // 駐車開始時刻から駐車終了時刻までの時間長
        summaryText.setText(ScheduleUtils.formatTimeRange(calendar, durationPicker.getValue()));
    }

}
