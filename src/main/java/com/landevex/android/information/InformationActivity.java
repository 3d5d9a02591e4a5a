/*
 * Shows one of four web pages (about, help, rules, privacy), chosen by the integer extra
 * key_intent_information, in a WebView with a progress bar. onCreate binds the views, titles the
 * toolbar and then loads the page, in that order because loadPage uses the views bindViews finds.
 * The About page also reveals a button that opens the app's store listing once loading finishes.
 * The WebView is torn down in onDestroy.
 */
package com.landevex.android.information;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.landevex.android.R;

import appinfo.DeviceInfo;

public class InformationActivity extends AppCompatActivity implements View.OnClickListener {


	/**
	 * Page types carried by the intent extra; 0, the default when the extra is missing, is not
	 * among them.
	 */
	private static final int ABOUT = 1;
	private static final int HELP = 2;
	private static final int RULES = 3;
	private static final int PRIVACY = 4;
	private static final String HOST = "https://appinfo.example";

	private WebView webView;
	private Button marketButton;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);

		Intent intent = this.getIntent();
		int pageType = intent.getIntExtra("key_intent_information", 0);
		// With no page type the layout stays unbound and nothing loads; onDestroy's null check
		// covers this case.
		if(pageType == 0) return;

		bindViews(pageType);
		setupToolbarTitle(pageType);
		loadPage(pageType);
	}

	private void setupToolbarTitle(int pageType) {
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		TextView txtToolBarTitle = findViewById(R.id.txt_toolbar_title);

		switch (pageType) {
			case ABOUT:
				txtToolBarTitle.setText(R.string.about);
				break;
			case HELP:
				txtToolBarTitle.setText(R.string.help);
				break;
			case RULES:
				txtToolBarTitle.setText(R.string.app_rules);
				break;
			case PRIVACY:
				txtToolBarTitle.setText(R.string.privacy_policy);
				break;
		}
	}

	private void loadPage(final int pageType) {

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The market button shows only for About, and only after its page has finished
				// loading.
				progressBar.setVisibility(View.GONE);
				if (pageType == ABOUT) {
					marketButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

		});

		String baseURL = "";

		switch (pageType) {
			case ABOUT:
				baseURL = HOST + "/android_info/appinf.html";
				break;
			case HELP:
				baseURL = HOST + "/android/post/help/";
				break;
			case RULES:
				baseURL = HOST + "/android/terms/";
				break;
			case PRIVACY:
				baseURL = HOST + "/android/privacy_policy/";
				break;
		}

		webView.loadUrl(baseURL);
	}

	private void bindViews(int pageType) {
		TextView txtAppName = findViewById(R.id.txt_app_name);
		webView = findViewById(R.id.webView);
		LinearLayout llTop = findViewById(R.id.linearLayout_top);

		marketButton = findViewById(R.id.btn_back_to_market);
		marketButton.setOnClickListener(this);
		// Hidden at first; onPageFinished reveals it for the About page.
		marketButton.setVisibility(View.GONE);


		switch (pageType) {
			case ABOUT:
				txtAppName.setVisibility(View.VISIBLE);
				llTop.setVisibility(View.VISIBLE);
				break;
			case HELP:
			case RULES:
				txtAppName.setVisibility(View.GONE);
				llTop.setVisibility(View.GONE);
				break;
			// Privacy and any other value are laid out like help and rules.
			default:
				txtAppName.setVisibility(View.GONE);
				llTop.setVisibility(View.GONE);
				break;
		}

		progressBar = findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back_to_market:
				Intent rateIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + DeviceInfo.getPackageName()));
				startActivity(rateIntent);
				break;

			default:

				break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}


	/**
	 * Support pattern of toolbar navigational icon
	 */
	@Override
	public boolean onSupportNavigateUp() {
		// Toolbar up navigation behaves exactly like back and finishes the activity.
		onBackPressed();
		return true;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.stopLoading();
			// Loading is stopped and the client detached before destroy, and the field is cleared
			// so no later code reaches the destroyed view.
			webView.setWebViewClient(null);
			webView.destroy();
			webView = null;
		}
	}
}
