/*
 * Edits a single free-text memo kept in NaviPreferences. onResume loads any saved memo into the
 * field and opens the keyboard after a short delay. onPause writes the field back and closes the
 * keyboard. The memo therefore persists each time the screen leaves the foreground, with no save
 * button.
 */
package com.landevex.android.post;

import app.utils.AppState;
import app.utils.BundleState;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.landevex.android.R;

import navi.NaviPreferences;

public class PostMemo extends AppCompatActivity implements View.OnClickListener {

    private InputMethodManager inputMethodManager;
    private EditText memoInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_memo);

        memoInput = findViewById(R.id.editTextMemo);
        inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        setupToolbar();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_post_memo);

        setSupportActionBar(toolbar);

        // Add back button to the action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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
        // The restored screen closes immediately; the memo itself was already saved in onPause.
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty stored memo leaves the field as it is, so text already in the view stays there.
        if (!NaviPreferences.getMemo().equals("")) {
            memoInput.setText(NaviPreferences.getMemo());
        }
        // The keyboard request is queued on the field's message queue and runs on the UI thread
        // 200 ms later.
        memoInput.postDelayed(() -> showKeyboard(), 200L);
    }

    private void showKeyboard() {
        // SHOW_FORCED asks the input method to show the keyboard for memoInput; the field is
        // passed as the target view.
        inputMethodManager.showSoftInput(memoInput, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Whatever is in the field is saved, including an empty string, so clearing the text
        // clears the stored memo.
        NaviPreferences.setMemo(memoInput.getText().toString());
        // Uses the field's window token to close the keyboard opened in onResume.
        inputMethodManager.hideSoftInputFromWindow(memoInput.getWindowToken(), 0);
    }
}
