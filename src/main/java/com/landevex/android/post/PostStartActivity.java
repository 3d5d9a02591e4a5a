/*
 * Shows an introductory web page in a WebView, with a progress bar that is visible only while a
 * page loads, an agreement checkbox, and proceed and close buttons. Proceeding always opens
 * PostTop and leaves this screen on the back stack; when the box is checked, the first-start flag
 * in ParkingPrefs is cleared first. Shared state is saved and restored in the same slots as
 * PostPhoto, and a recreated instance closes itself.
 */
package com.landevex.android.post;

import app.utils.AppState;
import app.utils.BundleState;
import appinfo.ParkingPrefs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.landevex.android.R;

public class PostStartActivity extends AppCompatActivity implements View.OnClickListener {
    private WebView webView;
    private CheckBox agreeCheckBox;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.post_start_activity);

        agreeCheckBox = findViewById(R.id.cb_agree_permission);
        findViewById(R.id.post_start_proceed).setOnClickListener(this);
        findViewById(R.id.post_start_close).setOnClickListener(this);
        progressBar = findViewById(R.id.load_progress);
        // The progress bar stays hidden until the WebViewClient reports that a page has started
        // loading.
        progressBar.setVisibility(ProgressBar.GONE);

        setupWebView();
    }

    private void setupWebView() {
        webView = findViewById(R.id.post_description_web);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled for the loaded page.
        webSettings.setJavaScriptEnabled(true);
        // Toggles the progress bar for each page load, including pages reached by links.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(ProgressBar.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(ProgressBar.VISIBLE);
            }
        });
        webView.loadUrl("https://app.example/android/post/intro/");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Close finishes this activity. Proceed opens PostTop whether or not the box is checked; the
     * checkbox only decides whether the first-start flag is cleared.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.post_start_close:
                finish();
                break;
            case R.id.post_start_proceed:
                if (agreeCheckBox.isChecked()) {
                    ParkingPrefs prefs = new ParkingPrefs(this, Context.MODE_PRIVATE);
                    prefs.setFirstStartPost(false);
                }
                intent = new Intent(this, PostTop.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        BundleState.saveState(savedInstanceState, 0);
        BundleState.saveState(savedInstanceState, 1);

        if (AppState.getSpotIndex() == 1) {
            BundleState.saveState(savedInstanceState, 2);
            BundleState.saveState(savedInstanceState, 3);
        }
    }

    /**
     * Slots 2 and 3 are restored only when the spot index is 1, matching onSaveInstanceState, and
     * then the activity closes.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        BundleState.restoreState(savedInstanceState, 0);
        BundleState.restoreState(savedInstanceState, 1);

        if (AppState.getSpotIndex() == 1) {
            BundleState.restoreState(savedInstanceState, 2);
            BundleState.restoreState(savedInstanceState, 3);
        }

        finish();
    }

    /**
     * Loading is stopped and the client is detached before destroy, so no page callback can reach
     * the progress bar afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        webView.stopLoading();
        webView.setWebViewClient(null);
        webView.destroy();
        webView = null;
    }
}
