/*
 * Lists the parking spots held in LocationData, under a header that shows the price range, the
 * spot count and the chosen start and end. onResume turns each spot into a ListItem, hands the
 * list to ListItemAdapter, redraws the header and reapplies any stored sort other than 0. The
 * options menu sorts the list in place and stores the sort in RankCalculator. Rows open
 * InfoActivity through resultLauncher, and the paused and restored flags decide whether returning
 * to this screen rebuilds the rows or keeps them. App state is saved and restored through
 * BundleState slots 0 to 3.
 */
package com.landevex.android.list;

import analytics.Analytics;
import app.utils.BundleState;
import app.utils.DateUtils;
import app.utils.DialogHelper;
import listing.ListItem;
import rank.RankCalculator;
import listing.SortComparator;
import model.LocationData;
import model.ParkingSpot;
import schedule.ScheduleUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.landevex.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class ListActivity extends AppCompatActivity
{
    private ListView listView;
    /**
     * The same list object is handed to the adapter, so sorting it in place and calling
     * notifyDataSetChanged reorders the rows shown.
     */
    private ArrayList items;
    private ListItemAdapter adapter;
    /**
     * paused is set on every onPause and makes onResume skip the reload; only onCreate and
     * handleInfoResult clear it. restored marks that onRestoreInstanceState ran since the last
     * load.
     */
    private boolean paused;
    private boolean restored;
    /**
     * True when at least one spot has full-status data; sorting by availability is refused without
     * it.
     */
    private boolean hasVacancyData;
    private TextView countText;
    private TextView startDateText;
    private TextView endDateText;
    private TextView startTimeText;
    private TextView endTimeText;

    /**
     * Registered as a field so that it exists before the activity starts, as
     * registerForActivityResult requires. The adapter uses it to open InfoActivity, and every
     * result, whatever its code, goes to handleInfoResult.
     */
    private final ActivityResultLauncher<Intent> resultLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> handleInfoResult(result)
    );

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        listView = findViewById(R.id.list_view);
        items = new ArrayList<>();
        adapter = new ListItemAdapter(this, resultLauncher);

        paused = false;
        restored = false;

        findTextViews();
        setupToolbar();
    }

    private void setupToolbar()
    {
        Toolbar toolbar = findViewById(R.id.list_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        countText = findViewById(R.id.list_status);
    }

    /**
     * Runs on return from InfoActivity and ignores the result itself. If no restore was recorded,
     * paused stays true and onResume keeps the current rows; after a restore, paused becomes false
     * so that onResume reloads them.
     */
    private void handleInfoResult(ActivityResult result)
    {
        paused = !restored;
        restored = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_list, menu);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // -1 marks items that are not sort actions, such as the up button, so they go to super
        // without any sorting.
        int sortType = -1;
        switch (item.getItemId())
        {
            case R.id.action_sort_price:
                sortType = 0;
                break;
            case R.id.action_sort_distance:
                sortType = 1;
                break;
            case R.id.action_sort_availability:
                sortType = 2;
                break;
        }

        if (sortType >= 0)
        {
            // Stored in RankCalculator so that onResume can reapply the sort after a reload.
            RankCalculator.setSortType(sortType);
            sortItems(sortType);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restored = true;
        // Restores the same four slots that onSaveInstanceState writes.
        BundleState.restoreState(savedInstanceState, 0);
        BundleState.restoreState(savedInstanceState, 1);
        BundleState.restoreState(savedInstanceState, 2);
        BundleState.restoreState(savedInstanceState, 3);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        BundleState.saveState(outState, 0);
        BundleState.saveState(outState, 1);
        BundleState.saveState(outState, 2);
        BundleState.saveState(outState, 3);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped after any pause unless handleInfoResult cleared the flag, so the rows and their
        // order stay as they were.
        if (paused) return;
        // This load uses up a restore, so a later return from the details keeps the rows.
        restored = false;

        // Rows are built first and then set on the adapter, so that topPriority is computed before
        // the list view binds any row.
        loadItems(items);
        adapter.setItems(items);
        listView.setAdapter(adapter);
        updateCountText();
        updateDateTexts();

        // Looks up the row of the spot selected earlier; -1 means that spot is not in the list.
        int index = RankCalculator.findPosition(RankCalculator.getSelectedIndex(), items);
        if (index != -1) adapter.getView(index, null, null);

        // Sort type 0 is not reapplied here, so in that case the rows keep the order they were
        // loaded in.
        if (RankCalculator.getSortType() != 0) sortItems(RankCalculator.getSortType());

        // アナリティクス
        Analytics.getInstance(this)
                .sendScreenView(R.string.screen_list, "ListActivity");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void updateCountText() {
        // With a low price of 300, a high price of 800 and 12 spots this shows "300円～800円/周辺12件".
        String statusText = LocationData.getPriceLow() + "円～" +
                LocationData.getPriceHigh() + "円/周辺" +
                LocationData.getParkingNum() + "件";
        countText.setText(statusText);
    }

    /**
     * Formats the start and end from LocationData's date and time strings in mode 1; index 0 is
     * the date and index 1 the time. The end date is hidden when the ScheduleUtils start and end
     * share the same day-of-month value, which is the only field compared.
     */
    private void updateDateTexts() {
        String[] start = DateUtils.formatDateAndTime(
                DateUtils.parseDateTime(LocationData.getStartDate() + " " + LocationData.getStartTime()), 1
        );
        String[] end = DateUtils.formatDateAndTime(
                DateUtils.parseDateTime(LocationData.getEndDate() + " " + LocationData.getEndTime()), 1
        );
        startDateText.setText(start[0]);
        if (ScheduleUtils.getStartTime().get(Calendar.DATE) ==
                ScheduleUtils.getEndTime().get(Calendar.DATE)) {
            endDateText.setVisibility(View.GONE);
        } else {
            endDateText.setVisibility(View.VISIBLE);
            endDateText.setText(end[0]);
        }
        startTimeText.setText(start[1]);
        endTimeText.setText(end[1]);
    }

    private void sortItems(int sortType) {
        // Sorting by availability needs vacancy data from at least one spot; without it a toast is
        // shown and the order is left unchanged.
        if (sortType == 2 && !hasVacancyData) {
            Toast.makeText(this, R.string.errDlg_list_sort_error, Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // Collections.sort throws IllegalArgumentException when the comparator breaks its
            // contract; that case is reported together with the search coordinates.
            Collections.sort(items, new SortComparator(sortType));
            adapter.notifyDataSetChanged();
        }
        catch (IllegalArgumentException e) {
            DialogHelper.reportError("ListActivity", "doListComparator()", "",
                    "List Sort Error -> Condition LatLng: " +
                            LocationData.getLatitude() + " " + LocationData.getLongitude(), e.getMessage());
        }
    }

    /**
     * Appends to mItems and recomputes hasVacancyData from scratch, using rank -1 for every spot.
     */
    private void loadItems(ArrayList mItems) {
        hasVacancyData = false;

        for (ParkingSpot spot : (ArrayList<ParkingSpot>) LocationData.getParkings()) {
            ListItem item = new ListItem();

            // Every row gets its rank with -1 as the second argument, and its status from the spot
            // as a whole.
            item.setRank(RankCalculator.calculateRank(spot, -1));
            item.setPrice(spot.getPrice());
            item.setSpotIndex(spot.getIndex());
            item.setDistance(spot.getDistance());
            item.setDateLabel(spot.getFvLast());
            item.setSpaceError(spot.getPriceState());
            item.setAvailability(spot.getFullStatus());
            item.setReservation(spot.getReservation());
            item.setRsvUrl(spot.getRsvUrl());

            item.setStatus(RankCalculator.calculateStatus(spot));
            item.setPriority(spot.getDistanceRank());
            item.setSpaceCount(spot.getCapacity());
            item.setLotCode(spot.getPidString());
            item.setParkingType(spot.getCategory());

            mItems.add(item);

            // One spot with full-status data is enough to enable the availability sort.
            if (RankCalculator.hasFullStatus(spot.getFullStatus())) hasVacancyData = true;

        }
    }

    private void findTextViews() {
        startDateText = findViewById(R.id.list_start_date);
        endDateText = findViewById(R.id.list_end_date);
        startTimeText = findViewById(R.id.list_start_time);
        endTimeText = findViewById(R.id.list_end_time);
    }
}
