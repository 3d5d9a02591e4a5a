/*
 * Lets the user set a capacity number with a keypad and stores it through NaviPreferences on every
 * change. Each digit, preset or backspace press edits the selectedDigits list; onClick then joins
 * the digits into a string, shows it in capacityText and saves it as an int. Two other controls
 * change no digits: one flips the "capacity plus" flag, which also shows or hides the reset view,
 * and the other switches between the two keypad layouts. init must run before any click, since it
 * creates selectedDigits and binds every button to onClick.
 */
package com.landevex.android.post;

import app.utils.AppState;
import app.utils.BundleState;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.landevex.android.R;

import java.util.ArrayList;

import navi.NaviPreferences;
import settings.AppSettings;

public class PostCapacity extends AppCompatActivity implements View.OnClickListener{

    private LinearLayout primaryLayout, secondaryLayout;
    private TextView modeToggle, modeLabel, clearButtonView, capacityText;
    /**
     * Digits of the number being typed, most significant first, stored as boxed Integers; an empty
     * entry is kept as the single placeholder [0].
     */
    private ArrayList selectedDigits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_capacity);

        init();
        setupToolbar();
    }

    /**
     * The id must exist in the current layout, since findViewById returns null otherwise and
     * setOnClickListener would then throw.
     */
    private void bindClickListener(int viewId) {
        TextView textView = findViewById(viewId);
        textView.setOnClickListener(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_post_capacity);

        setSupportActionBar(toolbar);

        // Add back button to the action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * true shows the primary keypad and hides the secondary one; false does the reverse, and the
     * label text follows the visible layout.
     */
    private void showMode(boolean flag) {
        if (flag) {
            primaryLayout.setVisibility(View.VISIBLE);
            secondaryLayout.setVisibility(View.GONE);
            modeLabel.setText(R.string.capacity_mode_primary);
        } else {
            primaryLayout.setVisibility(View.GONE);
            secondaryLayout.setVisibility(View.VISIBLE);
            modeLabel.setText(R.string.capacity_mode_secondary);
        }
    }

    private void init() {
        primaryLayout = findViewById(R.id.post_capacity_main);
        secondaryLayout = findViewById(R.id.post_capacity_sub);

        // The ids are looked up by name, so the layout must hold txt_post_capacity_1_0 through 1_9
        // (digit keys) and 2_0 through 2_3 (preset keys).
        for (int i = 0; i < 10; i++) {
            bindClickListener(getResources().getIdentifier("txt_post_capacity_1_" + i, "id", getPackageName()));
        }
        for (int i = 0; i < 4; i++) {
            bindClickListener(getResources().getIdentifier("txt_post_capacity_2_" + i, "id", getPackageName()));
        }

        bindClickListener(R.id.imageBtnBS);


        modeToggle = findViewById(R.id.imageBtnPS);
        modeToggle.setOnClickListener(this);
        modeLabel = findViewById(R.id.capacity_mode_select);
        modeLabel.setOnClickListener(this);

        clearButtonView = findViewById(R.id.imageBtnReset);
        // INVISIBLE rather than GONE keeps the reset view's space in the layout while the plus
        // flag is off.
        if (!NaviPreferences.isCapacityPlus()) {
            clearButtonView.setVisibility(View.INVISIBLE);
        } else {
            clearButtonView.setVisibility(View.VISIBLE);
        }

        capacityText = findViewById(R.id.textViewCapacity);
        // The stored value is only displayed; selectedDigits starts empty, so the first digit
        // pressed replaces it, e.g. stored 30 then pressing 4 shows "4".
        capacityText.setText(String.valueOf(NaviPreferences.getCapacity()));

        showMode(AppSettings.isPrimaryLayout());

        selectedDigits = new ArrayList();
    }

    /**
     * Accepts at most four digits, so the value stays within 0 to 9999, and ignores 0 as the first
     * digit; e.g. with [] pressing 0 adds nothing, while with [2] it gives [2, 0].
     */
    private void addDigit(int digit) {
        if (selectedDigits.size() < 4) {
            if ((digit != 0) || (selectedDigits.size() != 0)) {
                selectedDigits.add(digit);
            }
        }
    }

    /**
     * Replaces the whole entry with a fixed value: index 0 gives "10", 1 gives "30", 3 gives
     * "100", and any other index gives "50". Choosing a preset also turns the plus flag on.
     */
    private void selectPreset(int presetIndex) {
        selectedDigits.clear();
        switch (presetIndex) {
            case 0: selectedDigits.add(1); break;
            case 1: selectedDigits.add(3); break;
            // Although written before case 3, default only catches indexes with no case of their
            // own; here that is index 2.
            default: selectedDigits.add(5); break;
            case 3:
                selectedDigits.add(1);
                selectedDigits.add(0);
                break;
        }
        // Every preset ends in this trailing zero, so case 3 builds [1, 0, 0].
        selectedDigits.add(0);
        clearButtonView.setVisibility(View.VISIBLE);
        NaviPreferences.setCapacityPlus(true);
    }

    @Override
    public void onClick(View view) {
        // The keypad never lets the entry grow past five digits.
        if (selectedDigits.size() >= 5)
            return;

        // Drop a leading zero before applying a digit or preset
        if ((view.getId() != R.id.imageBtnPS) && (view.getId() != R.id.capacity_mode_select))
            if ((selectedDigits.size() != 0) && (((Integer) selectedDigits
                    .get(0)).intValue() == 0)) {
                // Removes the [0] placeholder so the next digit replaces it; e.g. [0] then 5 gives
                // [5], shown as "5" rather than "05".
                selectedDigits.remove(0);
            }
        switch (view.getId()) {
            case R.id.imageBtnPS:
                // Flips the stored plus flag and sets the reset view to match; the digits and
                // display are left as they are.
                boolean mode = !NaviPreferences.isCapacityPlus();
                clearButtonView.setVisibility(mode ? View.VISIBLE : View.INVISIBLE);
                NaviPreferences.setCapacityPlus(mode);
                break;

            case R.id.imageBtnBS:
                // Removes the last digit; if this empties the list, the placeholder is added back
                // below, so the display falls back to "0".
                if (selectedDigits.size() != 0) {
                    selectedDigits.remove(selectedDigits.size() - 1);
                }
                break;

            case R.id.capacity_mode_select:
                // Toggles the keypad layout and saves the choice, so the next init opens the same
                // layout.
                boolean isPrimaryMode = !AppSettings.isPrimaryLayout();
                showMode(isPrimaryMode);
                AppSettings.setPrimaryLayout(isPrimaryMode);
                break;

            case R.id.txt_post_capacity_2_0:
                selectPreset(0);
                break;

            case R.id.txt_post_capacity_2_1:
                selectPreset(1);
                break;

            case R.id.txt_post_capacity_2_2:
                selectPreset(2);
                break;

            case R.id.txt_post_capacity_2_3:
                selectPreset(3);
                break;

            case R.id.txt_post_capacity_1_0: addDigit(0); break;
            case R.id.txt_post_capacity_1_1: addDigit(1); break;
            case R.id.txt_post_capacity_1_2: addDigit(2); break;
            case R.id.txt_post_capacity_1_3: addDigit(3); break;
            case R.id.txt_post_capacity_1_4: addDigit(4); break;
            case R.id.txt_post_capacity_1_5: addDigit(5); break;
            case R.id.txt_post_capacity_1_6: addDigit(6); break;
            case R.id.txt_post_capacity_1_7: addDigit(7); break;
            case R.id.txt_post_capacity_1_8: addDigit(8); break;
            case R.id.txt_post_capacity_1_9: addDigit(9); break;
        }

        // Runs only for keys that edit digits; the two toggles return here without touching the
        // display or the stored capacity.
        if ((view.getId() != R.id.imageBtnPS) && (view.getId() != R.id.capacity_mode_select)) {
            if (selectedDigits.size() == 0) {
                // An empty list must become [0], because parseInt("") would throw.
                selectedDigits.add(Integer.valueOf(0));
            }
            String capacityStr = "";
            for (int i = 0; i < selectedDigits.size(); i++) {
                capacityStr = capacityStr + selectedDigits.get(i);
            }
            capacityText.setText(capacityStr);
            // With at most four digits the string parses to 0..9999, which fits in an int.
            NaviPreferences.setCapacity(Integer.parseInt(capacityStr));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // BundleState slots 0 and 1 are always saved; slots 2 and 3 are saved only when the spot
        // index is 1, and restore reads the same slots.
        BundleState.saveState(outState, 0);
        BundleState.saveState(outState, 1);
        if (AppState.getSpotIndex() == 1) {
            BundleState.saveState(outState, 2);
            BundleState.saveState(outState, 3);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        BundleState.restoreState(savedInstanceState, 0);
        BundleState.restoreState(savedInstanceState, 1);
        if (AppState.getSpotIndex() == 1) {
            BundleState.restoreState(savedInstanceState, 2);
            BundleState.restoreState(savedInstanceState, 3);
        }
        // After the shared state is restored, the recreated screen closes at once and the user
        // returns to the screen underneath.
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves the same as the back key.
        onBackPressed();
        return true;
    }
}
