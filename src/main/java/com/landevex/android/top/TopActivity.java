/*
 * Runs the main map screen. It sets up the toolbar, drawer, map fragment, ad views and location
 * tracking, then searches for parking around the map center or the device position. A search runs
 * searchParking, then requestParkingSearch, which enqueues an OkHttp call. Its callback screens
 * transport and server errors on the background thread and posts the body to handleResponse on the
 * main thread, which records the outcome in AppState and redraws through MapTop and
 * refreshViewState. Most shared state sits behind static calls on AppState, MapTop, DeviceInfo,
 * LocationData, URLScheme and AdFlags, so call order matters: onCreate loads settings and views,
 * onMapReady initializes MapTop and may start a search or a location request, and onPause writes
 * the camera center and zoom back to ParkingPrefs.
 */
package com.landevex.android.top;

import app.utils.AppState;
import app.utils.BundleState;
import app.utils.DeviceId;
import app.utils.DialogHelper;
import app.utils.DialogUtils.MessageDialog;
import app.utils.PermissionChecker;
import app.utils.RegexUtils;

import ads.AdController;

import nativeads.AdFlags;
import nativeads.AdLayoutUtils;
import nativeads.NativeAdDisplay;

import api.ApiRequests;

import schedule.ScheduleUtils;

import parking.json.ParkingJsonParser;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Response;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.landevex.android.R;
import com.landevex.android.ads.floating.CustomImageView;
import com.landevex.android.guide.GuideActivity;
import com.landevex.android.inout.InOutActivity;
import com.landevex.android.list.ListActivity;
import com.landevex.android.post.PostStartActivity;
import com.landevex.android.post.PostTop;
import com.landevex.android.posthistory.PostHistoryActivity;

import analytics.Analytics;
import effects.MapSelector;
import model.LocationData;
import model.ParkingSpot;
import highlight.Highlight;
import highlight.HighlightProvider;
import dialogs.InfoDialog;
import rank.RankCalculator;
import settings.AppSettings;
import navi.NaviPreferences;
import scheme.URLScheme;

import java.io.IOException;
import java.util.ArrayList;

import map.LocationTracker;
import map.MapTop;

import appinfo.DeviceInfo;
import appinfo.ParkingPrefs;

/**
 * The activity is its own click, touch, navigation-item, map-ready and location-update listener,
 * so each of those callbacks below is dispatched here by view id or item id.
 */
public class TopActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener, View.OnTouchListener, NavigationView.OnNavigationItemSelectedListener, LocationTracker.LocationUpdateListener {
    /**
     * Only permission results carrying this code are acted on in onRequestPermissionsResult; any
     * other code is passed to super and otherwise ignored.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 31;
    // AppStateの検索状態
    private static final int STATE_NONE = 0;
    /**
     * STATE_FOUND is the only state in which the header shows the parking title, a mode icon can
     * become visible and a tap on the title zooms to fit the results.
     */
    private static final int STATE_FOUND = 1;
    private static final int STATE_ERROR = 2;
    // 設定に位置が無い場合の初期表示位置
    private static final double DEFAULT_LATITUDE = 35.681382;
    private static final double DEFAULT_LONGITUDE = 139.766084;
    /**
     * Created in onCreate and destroyed in onDestroy, so it exists for every lifecycle callback in
     * between.
     */
    private AdController adController;
    private TextView mainTextView;
    /**
     * Filled by updateStatusTexts with the first two parts of the schedule's start and end times.
     */
    private TextView statusLabel1, statusLabel2, statusLabel3, statusLabel4;
    private LinearLayout infoLayout;
    /**
     * Null until onCreate assigns it; initViews, setupToolbar, refreshViewState and the zoom
     * helpers all read it, so they must run after that assignment.
     */
    private ParkingPrefs settings = null;
    /**
     * Rebuilt on every ensureLocationHelper call rather than kept from an earlier one.
     */
    private PermissionChecker locationPermission;
    /**
     * Created in onCreate, again in onResume if null, and by ensureLocationHelper when null and
     * all permissions are held; onPause stops its updates.
     */
    private LocationTracker mapLocationManager;
    /**
     * True when the launch intent carries either of the two boolean extras read in onCreate;
     * restoreLocation then takes its coordinates from URLScheme.
     */
    private boolean isActivated = false;
    /**
     * Can be true only when isActivated is; it decides whether onMapReady asks for the device
     * position and whether a location update starts a search.
     */
    private boolean isCurrentLocationStart;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    /**
     * At most one of the two icons is shown, picked by the zoom-button setting; both open the list
     * screen.
     */
    private ImageView modeImageOn, modeImageOff;
    // InOutActivityを開くActivityResultLauncher
    private final ActivityResultLauncher<Intent> inOutLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onInOutResult);
    // ListActivityを開くActivityResultLauncher
    private final ActivityResultLauncher<Intent> listLauncher =
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onListResult);
    /**
     * Handed to MapTop.init so the map can open a screen whose result only marks
     * returnedFromSubActivity.
     */
    private final ActivityResultLauncher<Intent> infoLauncher =
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onInfoResult);
    /**
     * Built anew for each search and dismissed in both onFailure and onResponse.
     */
    private AlertDialog progressDialog;
    private RelativeLayout loadingLayout;
    // フラグ
    private boolean returnedFromSubActivity;
    /**
     * Blocks a second search while one request is in flight; cleared in both network callbacks.
     */
    private boolean searching = false;
    /**
     * Stops a second InOutActivity launch until onInOutResult clears it.
     */
    private boolean inOutOpen = false;
    private ImageView adImageView;
    private CustomImageView adCustomImageView;
    private RelativeLayout adContainer;
    private FrameLayout adFrame;

    // AppStateに基づいてUI全体を更新
    private void refreshViewState(boolean highlight) {
        // The header text and info-panel visibility are updated first, from the same spot index
        // the switch below reads.
        updateHeaderText(AppState.getSpotIndex());

        // NONE and ERROR hide the active mode icon with INVISIBLE, so its layout space stays.
        // FOUND only animates it when asked: onResume passes isNavigating() &&
        // !returnedFromSubActivity, so coming back from the list redraws without the highlight.
        // Every branch, including unexpected values, refreshes the status labels.
        switch (AppState.getSpotIndex()) {
            case STATE_NONE:
            case STATE_ERROR:
                if (settings.getZoomBtn()) {
                    modeImageOn.setVisibility(View.INVISIBLE);
                } else {
                    modeImageOff.setVisibility(View.INVISIBLE);
                }
                updateStatusTexts();
                break;

            case STATE_FOUND:
                if (highlight) {
                    MapSelector.highlight(settings.getZoomBtn() ? modeImageOn : modeImageOff);
                }
                updateStatusTexts();
                break;

            default:
                updateStatusTexts();
                break;
        }
    }

    /**
     * Binds views and click handlers. It needs settings already loaded, because it reads the zoom,
     * guide-count and discount settings.
     */
    private void initViews() {
        // The stable and fullscreen layout flags let the root layout draw under the system bars.
        findViewById(R.id.rl_root).setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        RelativeLayout inOutButton = findViewById(R.id.rl_btn_inout);
        inOutButton.setOnClickListener(this);

        RelativeLayout searchButton = findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);

        loadingLayout = findViewById(R.id.fl_loading);
        // The loading overlay stays hidden until a location request shows it.
        loadingLayout.setVisibility(View.GONE);

        infoLayout = findViewById(R.id.ll_info);

        ImageView currentLocationButton = findViewById(R.id.iv_current_location);
        currentLocationButton.setOnClickListener(this);

        ImageView explainButton = findViewById(R.id.iv_explain);
        explainButton.setOnClickListener(this);

        modeImageOn = findViewById(R.id.iv_mode_on);
        modeImageOn.setOnClickListener(this);
        modeImageOff = findViewById(R.id.iv_mode_off);
        modeImageOff.setOnClickListener(this);

        // This has to come after both mode icons are looked up, since it sets the visibility of
        // each one.
        updateModeIconVisibility();

        statusLabel1 = findViewById(R.id.status_col_01);
        statusLabel2 = findViewById(R.id.status_col_02);
        statusLabel3 = findViewById(R.id.status_col_03);
        statusLabel4 = findViewById(R.id.status_col_04);

        if (settings.getGuideToolButton() < 3) {
            // 3回目の起動までガイドボタンを点滅
            MapSelector.blink(findViewById(R.id.iv_btn_guide_edit));
            MapSelector.blink(findViewById(R.id.iv_btn_guide_info));
            // The counter grows once per initViews call, that is once per onCreate. With stored
            // values 0, 1 and 2 the guide buttons blink; at 3 and above they no longer do.
            settings.setGuideToolButton(settings.getGuideToolButton() + 1);
        }

        // -1 marks that no zoom has been kept; onMapReady then falls back to zoom 16.
        MapTop.setLastZoom(-1.0F);
        searching = false;
        inOutOpen = false;

        // Copies the discount setting into AppState's selectable flag on each screen creation.
        AppState.setSelectable(settings.getDiscount());

        // 広告表示ビュー
        adImageView = findViewById(R.id.iv_ad);
        adCustomImageView = findViewById(R.id.ad_customImageView);
        adContainer = findViewById(R.id.ad_container);
        adFrame = findViewById(R.id.ad_fl);

    }

    // ========================================================================
    // 位置情報・権限ヘルパー
    // ========================================================================

    private void ensureLocationHelper() {
        // A tracker is created only when all permissions are held and none exists yet; otherwise
        // mapLocationManager keeps its current value, which may be null.
        locationPermission = new PermissionChecker(this, 1, 0);
        if (locationPermission.hasAllPermissions() && mapLocationManager == null) {
            mapLocationManager = new LocationTracker(this, this, 4);
        }
    }

    // ========================================================================
    // 駐車場検索
    // ========================================================================

    private void showErrorDialog(int title, int message) {
        // Reloads the schedule from settings before the labels are redrawn, so the status row
        // matches the settings shown alongside the dialog.
        ScheduleUtils.initFromSettings(settings);
        updateStatusTexts();
        MessageDialog.newInstance(this, title, message, false).show(getSupportFragmentManager(), "dialog");
    }

    private void requestParkingSearch() {
        // One bundle serves every analytics call of this request; each logParkingEvent overwrites
        // the same three keys in it.
        Bundle params = new Bundle();

        // enqueue returns at once; OkHttp delivers onFailure or onResponse later on a background
        // thread.
        ApiRequests.createDefaultClient().newCall(ApiRequests.buildSearchRequest(this, settings)).enqueue(new Callback() {
            // メインスレッドで検索結果を反映
            private void handleResponse(String responseBody, Bundle params) {
                // LocationData is cleared before parsing, whatever the parse then returns.
                LocationData.clear();
                // The parser returns an array: indexes 0 and 1 carry error texts, and index 2 is
                // non-empty when parking data was found.
                String[] results = ParkingJsonParser.parseSearchResult(responseBody);

                // An error at index 0 is logged with code 106 and shows both a reported dialog and
                // a plain message dialog.
                if (!results[0].equals("")) {
                    logParkingEvent(params, getString(R.string.res_prefix_search), results[0], 106);
                    String error = getString(R.string.msg_err_dialog_netpark_search).concat("").concat(getString(R.string.err_title_dialog_default));
                    DialogHelper.showDialog(TopActivity.this, R.string.conn_err, error, "TopActivity", "",
                            "", "JSONエラー[AnalyzeJSON.anlParkingSearch()]\n" + results[0], "", false);
                    MessageDialog.newInstance(TopActivity.this, R.string.conn_err, results[0], false).show(getSupportFragmentManager(), "dialog");
                }
                else {
                    // Index 1 is only checked when index 0 is empty; it is logged with code 107
                    // and shows only the reported dialog.
                    if (!results[1].equals("")) {
                        logParkingEvent(params, getString(R.string.res_prefix_search), results[1], 107);
                        String error = getString(R.string.msg_err_dialog_netpark_search).concat("").concat(getString(R.string.err_title_dialog_default));
                        DialogHelper.showDialog(TopActivity.this, R.string.conn_err, error, "TopActivity", "",
                                "", "JSONエラー[AnalyzeJSON.anlParkingSearch()]\n" + results[1], "", false);
                    }
                }

                // Index 2 alone sets the state, even after an error dialog above. Empty means
                // STATE_ERROR plus a toast; otherwise STATE_FOUND with navigating turned on.
                if (results[2].equals("")) {
                    AppState.setSpotIndex(STATE_ERROR);
                    Toast.makeText(
                            TopActivity.this, R.string.err_main_parking_search, Toast.LENGTH_LONG).show();
                } else {
                    AppState.setSpotIndex(STATE_FOUND);
                    AppState.setNavigating(true);
                }

                MapTop.refreshMap(getLayoutInflater().inflate(R.layout.item_maker, null));
                // The highlight argument is isNavigating(), which is true right after a successful
                // parse.
                refreshViewState(AppState.isNavigating());
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Dismissing and clearing the flag first lets the user search again after the
                // failure is reported with code 100.
                progressDialog.dismiss();
                searching = false;
                logParkingEvent(params, getString(R.string.res_prefix_search), e.getMessage(), 100);
                String error = getString(R.string.msg_err_dialog_netpark_search).concat("").concat(getString(R.string.err_title_dialog_default));
                DialogHelper.showDialog(TopActivity.this, R.string.conn_err, error, "TopActivity", "",
                        "", "", e.getMessage(), false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                progressDialog.dismiss();
                // Cleared before any body check, so each early return below still leaves searching
                // possible.
                searching = false;
                String responseBody;
                try {
                    // A read failure is logged with code 101 and an unsupported-operation failure
                    // with code 102; both show a dialog and end the callback.
                    responseBody = response.body().string();
                } catch (IOException e) {
                    logParkingEvent(params, getString(R.string.res_prefix_search), "response.body().string() is null", 101);
                    String error = getString(R.string.msg_err_dialog_netpark_search).concat("").concat(getString(R.string.err_title_dialog_default));
                    DialogHelper.showDialog(TopActivity.this, R.string.conn_err, error, "TopActivity", "",
                            "", "", e.getMessage(), false);
                    return;
                } catch (UnsupportedOperationException e) {
                    logParkingEvent(params, getString(R.string.res_prefix_search), "エラー[UnsupportedOperationException]", 102);
                    String error = getString(R.string.msg_err_dialog_netpark_search).concat("").concat(getString(R.string.err_title_dialog_default));
                    DialogHelper.showDialog(TopActivity.this, R.string.conn_err, error, "TopActivity", "",
                            "", "通信エラー[UnsupportedOperationException]\n" + e.getMessage(), "", false);
                    return;
                }

                // An empty body is treated as an error with code 103 and nothing is parsed.
                if (responseBody.equals("")) {
                    logParkingEvent(params, getString(R.string.res_prefix_search), "responseが空文字でエラー", 103);
                    String error = getString(R.string.msg_err_dialog_netpark_search).concat("").concat(getString(R.string.err_title_dialog_default));
                    DialogHelper.showDialog(TopActivity.this, R.string.conn_err, error, "TopActivity", "",
                            "", "response.body().string() == [空欄]", "", false);
                    return;
                }

                try {
                    // A non-empty match is treated as a server error, logged with code 105; an
                    // IndexOutOfBoundsException from the match is logged with code 104.
                    String serverError = RegexUtils.extractMatch(responseBody, "", false);
                    if (!serverError.equals("")) {
                        logParkingEvent(params, getString(R.string.res_prefix_search), serverError, 105);
                        String error = getString(R.string.msg_err_dialog_netpark_search).concat("").concat(getString(R.string.err_title_dialog_default));
                        DialogHelper.showDialog(TopActivity.this, R.string.conn_err, error, "TopActivity", "",
                                "", "" + serverError, "", false);
                        return;
                    }
                } catch (IndexOutOfBoundsException e) {
                    logParkingEvent(params, getString(R.string.res_prefix_search), "エラー[IndexOutOfBoundsException]", 104);
                    String error = getString(R.string.msg_err_dialog_netpark_search).concat("").concat(getString(R.string.err_title_dialog_default));
                    DialogHelper.showDialog(TopActivity.this, R.string.conn_err, error, "TopActivity", "",
                            "", "通信エラー[IndexOutOfBoundsException]", e.getMessage(), false);
                    return;
                }

                // handleResponse touches views, so it is posted to the main looper instead of
                // running on the OkHttp thread; a failure to post is logged with code 108.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                try {
                    mainHandler.post(() -> handleResponse(responseBody, params));
                } catch (Exception e) {
                    logParkingEvent(params, getString(R.string.res_prefix_search), e.getMessage(), 108);
                    String error = getString(R.string.msg_err_dialog_netpark_search).concat("").concat(getString(R.string.err_title_dialog_default));
                    DialogHelper.showDialog(TopActivity.this, R.string.conn_err, error, "TopActivity", "",
                            "", "メインスレッド表示[mainHandler.post]", e.getMessage(), false);
                }
            }
        });
    }

    // ========================================================================
    // 広告
    // ========================================================================

    private void showAdLayoutOne(Context context, boolean load, NativeCustomFormatAd ad) {
        // Showing an ad sets the clicked flag too. onTouch only forces a load while that flag is
        // false, so the two-finger gesture stops working until onCreate resets the flags.
        AdFlags.setLoadedFlag(true);
        AdFlags.setVisibleFlag(true);
        AdFlags.setClickedFlag(true);
        // The two layout helpers differ only in this index, 0 here and 1 in showAdLayoutTwo.
        new NativeAdDisplay(context, adImageView, adCustomImageView,
                adContainer, adFrame, settings, ad, 0, load);
    }

    private void showAdLayoutTwo(Context context, boolean load, NativeCustomFormatAd ad) {
        AdFlags.setLoadedFlag(true);
        AdFlags.setVisibleFlag(true);
        AdFlags.setClickedFlag(true);
        new NativeAdDisplay(context, adImageView, adCustomImageView,
                adContainer, adFrame, settings, ad, 1, load);
    }

    // ========================================================================
    // ActivityResult 結果受信
    // ========================================================================

    private void onInOutResult(ActivityResult result) {
        // Clearing the flag on any result lets the in/out button open the screen again.
        inOutOpen = false;
    }

    private void onListResult(ActivityResult result) {
        // The list and info results both make the next onResume skip the highlight.
        returnedFromSubActivity = true;
    }
    private void onInfoResult(ActivityResult result) {
        returnedFromSubActivity = true;
    }

    private void onFeedbackClick(View v) {
        sendFeedbackEmail();
    }

    private void openMarket(View v) {
        // Opens the store listing for this package through a market URI.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + DeviceInfo.getPackageName())));
    }

    /**
     * The view argument is unused; it exists so the method fits a click-listener lambda.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    // ========================================================================
    // ToolbarInit関連処理
    // ========================================================================

    private void openDrawer(View v) { drawerLayout.openDrawer(GravityCompat.START); }

    /**
     * The icon matching the zoom setting is shown only in STATE_FOUND and the other is always
     * GONE. For example, with zoom on and state NONE, both icons are GONE.
     */
    private void updateModeIconVisibility() {
        if (settings.getZoomBtn()) {
            modeImageOn.setVisibility(AppState.getSpotIndex() == STATE_FOUND ? View.VISIBLE : View.GONE);
            modeImageOff.setVisibility(View.GONE);
        } else {
            modeImageOn.setVisibility(View.GONE);
            modeImageOff.setVisibility(AppState.getSpotIndex() == STATE_FOUND ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Applies the map's zoom controls, then saves the setting, then updates the icons.
     */
    private void onZoomControlChanged(CompoundButton btn, boolean onOff) {
        try {
            MapTop.getUiSettings().setZoomControlsEnabled(onOff);
            settings.setZoomBtn(onOff);
            updateModeIconVisibility();
        } catch (NullPointerException e) {
            MessageDialog.newInstance(this,
                    R.string.title_err_dialog_normal,
                    getString(R.string.msg_info_dialog_engineer).concat(
                    getString(R.string.err_title_dialog_default)).concat("\n[504]"),
                    false).show(getSupportFragmentManager(), "dialog");
            DialogHelper.reportError("TopActivity", "setToolBarInit()", "",
                    "ズームボタンスイッチでエラー[504]", "");
        }
    }

    // ========================================================================
    // 広告読み込み
    // ========================================================================

    private void loadAds(boolean load) {
        // Returns only when loading is not allowed and was not forced; loadAds(true) from onTouch
        // always goes on.
        if (!AdFlags.canLoad(settings) && !load) return;

        // Saves the current camera center, since isCurrentLocationStart and a non-null location
        // are both needed to move it instead.
        updateMapMarkers(MapTop.getCameraCenter());
        debugLog("" + MapTop.getCameraCenter()[0] +
                ", lng: " + MapTop.getCameraCenter()[1]);

        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

        // Each of the two custom formats sends its ad to its own layout helper.
        AdLoader adLoader = new AdLoader.Builder(this, "YOUR_AD_UNIT_ID")
                .forCustomFormatAd(
                        "",
                        ad -> showAdLayoutOne(this, load, ad),
                        null)
                .forCustomFormatAd(
                        "",
                        ad -> showAdLayoutTwo(this, load, ad),
                        null)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // On failure the loaded and fullscreen flags are cleared, so the
                        // two-finger gesture can request again as long as the clicked flag is
                        // still false.
                        AdFlags.setLoadedFlag(false);
                        AdFlags.setFullscreenFlag(false);

                        Log.d("adManager", "err: " + adError.toString());
                    }
                })
                .build();

        adLoader.loadAd(adRequest);
    }

    // デバッグ出力は無効（メッセージは破棄される）
    private static void debugLog(String message) {
    }

    // ========================================================================
    // UI更新
    // ========================================================================

    private void updateStatusTexts() {
        // Assumes each array from ScheduleUtils has at least two elements.
        String[] starts = ScheduleUtils.getStartTimeParts();
        String[] ends = ScheduleUtils.getEndTimeParts();
        statusLabel1.setText(starts[0]);
        statusLabel2.setText(starts[1]);
        statusLabel3.setText(ends[0]);
        statusLabel4.setText(ends[1]);
    }

    /**
     * The event name and two of the keys come from string resources; the errorCode identifies
     * which failure path logged it.
     */
    private void logParkingEvent(Bundle params, String itemName, String itemDescription, int errorCode) {
        params.putString("item_name", itemName);
        params.putString(getString(R.string.res_analytics_contents_description), itemDescription);
        params.putInt(getString(R.string.res_analytics_errorcode), errorCode);
        Analytics.getInstance(this).logEvent(getString(R.string.res_analytics_parking), params);
    }

    // ========================================================================
    // クリックハンドラ
    // ========================================================================

    private void onCurrentLocationClick() {
        debugLog("---- setClickCurrent -----");

        debugLog("mapLocationManager: " + (mapLocationManager == null ? "null." : "not null."));
        // The argument is still evaluated although debugLog discards it, so mapLocationManager
        // must already be non-null here; onCreate and onResume ensure that.
        debugLog("mapLocationManager.checkLocation(): " +
                mapLocationManager.checkLocationSettings(this));
        // The overlay is hidden again on failure here, in onLocationUpdate, or when a permission
        // grant arrives.
        loadingLayout.setVisibility(View.VISIBLE);
        try {
            ensureLocationHelper();
            mapLocationManager.startLocationUpdates();
        } catch (IllegalStateException | SecurityException e) {
            loadingLayout.setVisibility(View.GONE);
            MessageDialog.newInstance(this,
                    R.string.title_err_dialog_noservice,
                    R.string.msg_err_dialog_noservice, false).show(getSupportFragmentManager(), "dialog");
        }
    }

    private void onFeedbackMenuClick() {
        sendFeedbackEmail();
    }

    private void openInOut() {
        // A second tap while InOutActivity is open does nothing.
        if (inOutOpen) return;
        inOutOpen = true;
        inOutLauncher.launch(new Intent(this, InOutActivity.class));
    }

    private void openList() {
        listLauncher.launch(new Intent(this, ListActivity.class));
    }

    private void openPost() {
        // The post flow's shared state is reset before either post screen is chosen.
        NaviPreferences.startNewPost(0);
        AppSettings.setMode(0);
        AppSettings.setFinish(false);
        // A fresh ParkingPrefs is read here, hiding the field of the same name.
        ParkingPrefs settings = new ParkingPrefs(this, Context.MODE_PRIVATE);
        Intent intent;
        // On first start PostStartActivity opens with NO_HISTORY, so it is dropped from the back
        // stack once the user leaves it.
        if (settings.getFirstStartPost()) {
            intent = new Intent(this, PostStartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        } else {
            intent = new Intent(this, PostTop.class);
        }
        startActivity(intent);
    }

    private void openPostHistory() {
        Intent intent = new Intent(this, PostHistoryActivity.class);
        startActivity(intent);
    }

    private void showMenuDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_menu);

        View review = dialog.findViewById(R.id.iv_review);
        // The review icon sends the feedback email, while the review-form icon opens the store
        // listing.
        review.setOnClickListener(v -> onFeedbackClick(v));

        View reviewForm = dialog.findViewById(R.id.iv_review_form);
        reviewForm.setOnClickListener(v -> openMarket(v));

        View close = dialog.findViewById(R.id.iv_close);
        close.setOnClickListener(v -> TopActivity.dismissDialog(dialog, v));

        dialog.show();
    }

    private void searchParking(double[] location) {
        // Ignored while a request is in flight.
        if (searching) return;

        // When both ids are non-zero, that title and message are shown and no search starts; if
        // either is zero the search goes ahead.
        int[] msgIds = ScheduleUtils.getStatusMessageIds();
        if (msgIds[0] != 0 && msgIds[1] != 0) {
            showErrorDialog(msgIds[0], msgIds[1]);
            return;
        }

        // The flag is set before any UI work, so a quick second tap is already blocked.
        searching = true;
        resetMapState();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.progressdialog);
        // Not cancelable, so the progress dialog stays until a network callback dismisses it.
        builder.setCancelable(false);
        progressDialog = builder.create();
        progressDialog.show();

        // With a non-null location on a current-location start, the camera is set to it; otherwise
        // the current camera center is saved.
        updateMapMarkers(location);
        // Sort type 0 is set before the request so the new results use it.
        RankCalculator.setSortType(0);
        requestParkingSearch();
    }

    private void zoomToFitParking() {
        // Needs at least one parking and positive search coordinates; a zero or negative
        // coordinate skips the zoom.
        if (!(LocationData.getParkingNum() > 0 && LocationData.getLongitude() > 0.0 && LocationData.getLatitude() > 0.0)) return;

        // The box starts at the search point, so it always contains it. For example, a search at
        // (35.0, 139.0) with spots at (35.1, 139.2) and (34.9, 139.1) gives latitudes 34.9 to 35.1
        // and longitudes 139.0 to 139.2.
        double maxLng = LocationData.getLongitude();
        double minLng = LocationData.getLongitude();
        double maxLat = LocationData.getLatitude();
        double minLat = LocationData.getLatitude();

        for (ParkingSpot spot : LocationData.getParkings()) {
            if (maxLng < spot.getLongitude()) maxLng = spot.getLongitude();
            if (minLng > spot.getLongitude()) minLng = spot.getLongitude();
            if (maxLat < spot.getLatitude())  maxLat = spot.getLatitude();
            if (minLat > spot.getLatitude())  minLat = spot.getLatitude();
        }

        MapTop.fitMapBounds(LocationData.getLatitude(), LocationData.getLongitude(),
                maxLat, minLat, maxLng, minLng, 1);
    }

    private void showInfoDialog() {
        new InfoDialog(this);
    }

    // ========================================================================
    // ガイドユーティリティ
    // ========================================================================

    private void addViewBounds(View view, ArrayList<Highlight> rects) {
        int[] coords = new int[2];
        // Records the top-left corner in window coordinates plus the size. Before layout the width
        // and height are 0, which is why this runs from the options menu after the screen is
        // drawn.
        view.getLocationInWindow(coords);
        Highlight rect = new Highlight();
        rect.setLeft(coords[0]);
        rect.setTop(coords[1]);
        rect.setWidth(view.getWidth());
        rect.setHeight(view.getHeight());
        rects.add(rect);
    }

    // ========================================================================
    // マップ状態操作
    // ========================================================================

    private void resetMapState() {
        // -1 clears the selected parking before the old markers are removed.
        RankCalculator.setSelectedIndex(-1);

        // The active mode icon is hidden with INVISIBLE, as in refreshViewState, until a new
        // result arrives.
        if (settings.getZoomBtn()) {
            modeImageOn.setVisibility(View.INVISIBLE);
        } else {
            modeImageOff.setVisibility(View.INVISIBLE);
        }

        // Info windows and the search marker are removed before the markers are cleared and
        // re-initialized for the new search.
        MapTop.hideInfoWindows();
        MapTop.removeSearchMarker();
        MapTop.clearMarkers();
        MapTop.initMarkers();
    }

    private void restoreLocation() {
        // On a URL or activated launch, the URLScheme coordinates are used unless the start is
        // from the current location; density is set to 16 either way.
        if (isActivated) {
            if (!isCurrentLocationStart) {
                DeviceInfo.setLatitude(URLScheme.getCoordinates()[0]);
                DeviceInfo.setLongitude(URLScheme.getCoordinates()[1]);
            }
            DeviceInfo.setDensity(16.0F);
        }
        // A zero in either coordinate counts as no position, and stored preferences or the
        // defaults are applied instead.
        if (DeviceInfo.getLatitude() == 0.0 || DeviceInfo.getLongitude() == 0.0) {
            applyLocation(new ParkingPrefs(this, Context.MODE_PRIVATE));
        }
    }

    private void applyLocation(ParkingPrefs settings) {
        // A zero in either stored coordinate selects both default constants. The stored zoom is
        // applied even then.
        if (settings.getLat() == 0.0 || settings.getLng() == 0.0) {
            DeviceInfo.setLatitude(DEFAULT_LATITUDE);
            DeviceInfo.setLongitude(DEFAULT_LONGITUDE);
        } else {
            DeviceInfo.setLatitude(settings.getLat());
            DeviceInfo.setLongitude(settings.getLng());
        }
        DeviceInfo.setDensity(settings.getZoom());
    }

    // ========================================================================
    // MapTop連携メソッド
    // ========================================================================

    private void updateMapMarkers(double[] location) {
        // Only a current-location start with a supplied location moves the camera; a search from
        // the button passes null, so the center is saved instead.
        if (isCurrentLocationStart && location != null) {
            MapTop.setCameraCenter(location);
        } else {
            MapTop.saveCameraCenter();
        }
    }

    private void refreshMap() {
        // Shows the selected parking's info before moving the camera to it.
        MapTop.showSelectedInfo();
        MapTop.moveToSelected();
    }

    // ========================================================================
    // Drawer / Navigation
    // ========================================================================

    private void setupDrawer() {
        // The open and close callbacks do nothing; the navigation icon opens the drawer through
        // openDrawer, set in setupToolbar.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {}

            @Override
            public void onDrawerClosed(View drawerView) {}
        };
        drawerLayout.addDrawerListener(toggle);
    }

    private void sendFeedbackEmail() {
        // Device details are added to the end of the mail body from the resource text.
        String deviceDetails = "" +
                DeviceInfo.getVersionName() + "; " +
                "ANDID:" + DeviceInfo.getAndroidId() + "; " +
                "Model:" + DeviceInfo.getModel() + "; " +
                "DeviceID:" + DeviceInfo.getDeviceId() + ";";

        Uri uri = Uri.parse(getString(R.string.res_mail_address));
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_subject_feedback));
        String body = getString(R.string.mail_body_feedback) + deviceDetails;
        intent.putExtra(Intent.EXTRA_TEXT, "" + body);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With no app to handle the mail intent, a toast is shown instead of crashing.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.err_no_mail_app, Toast.LENGTH_LONG).show();
        }
    }

    // ========================================================================
    // ヘッダーテキスト
    // ========================================================================
    private void updateHeaderText(int spotIndex) {
        String headerText;

        // NONE hides the info panel. FOUND builds the title from the three LocationData parts. Any
        // other value, ERROR included, shows the error title and keeps the panel visible.
        if (spotIndex == STATE_NONE) {
            headerText = getString(R.string.main_string_none_initial);
            infoLayout.setVisibility(View.GONE);
        } else if (spotIndex == STATE_FOUND) {
            headerText = LocationData.getTitlePrefix() + "" + LocationData.getTitleMain() + "" +
                    LocationData.getTitleSuffix() + "";
            infoLayout.setVisibility(View.VISIBLE);
        } else {
            headerText = getString(R.string.msg_selecter_title_error);
            infoLayout.setVisibility(View.VISIBLE);
        }

        mainTextView.setText(headerText);
    }

    // ========================================================================
    // ToolbarInit + Drawer セットアップ
    // ========================================================================

    private void setupToolbar() {
        // mainTextView is assigned here and used by updateHeaderText, so this must run before the
        // first refreshViewState in onResume.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.dl_drawer);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setNavigationOnClickListener((v) -> this.openDrawer(v));

        NavigationView navigationView = findViewById(R.id.nv_navigation_view);
        navigationView.setNavigationItemSelectedListener(this);

        MenuItem toggleItem = navigationView.getMenu().findItem(R.id.zoom_control_state);
        View actionView = toggleItem.getActionView();
        // The switch lives in the action view of the zoom menu item.
        SwitchCompat switchView = actionView.findViewById(R.id.control_switch);
        switchView.setChecked(settings.getZoomBtn());
        // The listener is attached after setChecked, so the initial state does not trigger
        // onZoomControlChanged.
        switchView.setOnCheckedChangeListener((btn, onOff) -> this.onZoomControlChanged(btn, onOff));

        mainTextView = findViewById(R.id.search_title);
        mainTextView.setOnClickListener(this);
        // The title gets both listeners; onTouch returns false, so normal touch handling still
        // follows it.
        mainTextView.setOnTouchListener(this);
    }

    // ========================================================================
    // ライフサイクル
    // ========================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top);
        debugLog("== onCreate ==");
        this.returnedFromSubActivity = false;

        // Either boolean extra marks an activated launch; the second is checked only when the
        // first is false.
        isActivated = getIntent().getBooleanExtra("key_intent_from_url_scheme", false);
        if (!isActivated) {
            isActivated = getIntent().getBooleanExtra("key_intent_from_activated", false);
        }
        debugLog("isActivated: " + isActivated);
        if (isActivated) {
            // Only an activated launch asks URLScheme whether to start from the current location;
            // any other launch forces false.
            this.isCurrentLocationStart = URLScheme.isCurrentLocationStart();
            if (isCurrentLocationStart) debugLog("isCurrentLocationStart -> true");
        } else {
            this.isCurrentLocationStart = false;
        }

        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady reads settings, which is assigned a few lines below, before this method
        // returns.
        supportMapFragment.getMapAsync(this);
        // The tracker is created here without any permission check, unlike in
        // ensureLocationHelper.
        mapLocationManager = new LocationTracker(this, this, 4);

        settings = new ParkingPrefs(this, Context.MODE_PRIVATE);
        settings.incrementStartCount();
        settings.loadDeviceId();
        // Puts the stored or default position and zoom into DeviceInfo for onMapReady's first
        // camera move.
        applyLocation(settings);

        // Order matters: initViews needs settings, setupToolbar looks up the toolbar and drawer,
        // and setupDrawer uses both.
        initViews();
        setupToolbar();
        setupDrawer();

        adController = new AdController(this, 1, 0);

        // 広告状態フラグの初期化
        AdFlags.setEnabledFlag(false);
        AdFlags.setLoadedFlag(false);
        AdFlags.setVisibleFlag(false);
        AdFlags.setClickedFlag(false);
        AdFlags.setFullscreenFlag(false);

        DeviceId.init(this).refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_top, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        adController.destroy();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        debugLog("########## onMapReady ##########");

        // MapTop must be initialized before any other MapTop call in this method.
        MapTop.init(this, map, settings.getZoomBtn(), infoLauncher);
        MapTop.setListeners(getLayoutInflater().inflate(R.layout.item_maker, null));

        // The zoom is 16 when initViews left the -1 marker, otherwise the last kept zoom.
        MapTop.moveCameraToLatLng(new LatLng(DeviceInfo.getLatitude(), DeviceInfo.getLongitude()),
                MapTop.getLastZoom() == -1.0F ? 16.0F : MapTop.getLastZoom(),
                -1.0F, -1.0F, 2);

        MapTop.refreshMap(getLayoutInflater().inflate(R.layout.item_maker, null));
        refreshMap();
        // A URL auto-search without a current-location start searches right away. A
        // current-location start asks for the position first, and onLocationUpdate then starts the
        // search.
        if (!isCurrentLocationStart && URLScheme.getIsAuto()) {
            debugLog("---> !isCurrentLocationStart && URLScheme.getIsAuto() # " +
                    "isCurrentLocationStart: " + isCurrentLocationStart +
                    ", URLScheme.getIsAuto(): " + URLScheme.getIsAuto());
            searchParking(null);
        } else if (isCurrentLocationStart) {
            onCurrentLocationClick();
        }

        // Ads are enabled only once the map is ready; loadAds(false) still needs canLoad to pass.
        AdFlags.setEnabledFlag(true);
        loadAds(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_guide) {
            // Five view rectangles are handed to HighlightProvider before GuideActivity starts;
            // the fifth depends on which mode icon the zoom setting uses.
            ArrayList<Highlight> tipRects = new ArrayList<Highlight>();
            addViewBounds(findViewById(R.id.iv_guide_current), tipRects);
            addViewBounds(findViewById(R.id.ll_search_area), tipRects);
            addViewBounds(findViewById(R.id.btn_list), tipRects);
            addViewBounds(findViewById(settings.getZoomBtn() ? R.id.iv_mode_on : R.id.iv_mode_off), tipRects);
            addViewBounds(findViewById(R.id.iv_btn_guide_edit), tipRects);
            HighlightProvider.setHighlights(tipRects);
            startActivity(new Intent(this, GuideActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The camera center is saved before it is read. A zero coordinate is not written, and a
        // zoom of -1 is not written either.
        ParkingPrefs settings = new ParkingPrefs(this, Context.MODE_PRIVATE);

        MapTop.saveCameraCenter();
        double[] location = MapTop.getCameraCenter();
        if (location[0] != 0) settings.setLatitude(location[0]);
        if (location[1] != 0) settings.setLongitude(location[1]);
        if (MapTop.getZoom() != -1.0F) settings.setZoom(MapTop.getZoom());

        // Location updates stop on pause; onCurrentLocationClick or a permission grant restarts
        // them.
        if (mapLocationManager != null) mapLocationManager.stopLocationUpdates();

        adController.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // An empty result array, as when the request is cancelled, falls through to the denial
            // toast.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadingLayout.setVisibility(View.GONE);
                try {
                    // The tracker can still be null if no permission was held when one was last
                    // requested.
                    if (mapLocationManager == null) {
                        ensureLocationHelper();
                    }
                    mapLocationManager.startLocationUpdates();
                } catch (IllegalStateException e) {
                    MessageDialog.newInstance(this,
                            R.string.title_err_dialog_noservice,
                            R.string.msg_err_dialog_noservice, false).show(getSupportFragmentManager(), "dialog");
                }
            } else {
                Toast.makeText(this,
                        R.string.msg_err_permission_location,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Slots 0 and 1 are always restored. Slots 2 and 3 are restored only when the spot index,
        // checked after the first two, is FOUND, matching onSaveInstanceState.
        BundleState.restoreState(savedInstanceState, 0);
        BundleState.restoreState(savedInstanceState, 1);

        if (AppState.getSpotIndex() == STATE_FOUND) {
            BundleState.restoreState(savedInstanceState, 2);
            BundleState.restoreState(savedInstanceState, 3);
        }
    }

    @Override
    public void onClick(View view) {
        // Both mode icons open the list. A tap on the title zooms to fit only in STATE_FOUND.
        if (view.getId() == R.id.btn_search) {
            searchParking(null);
        } else if (view.getId() == R.id.iv_mode_on) {
            openList();
        } else if (view.getId() == R.id.iv_mode_off) {
            openList();
        } else if (view.getId() == R.id.iv_current_location) {
            onCurrentLocationClick();
        } else if (view.getId() == R.id.iv_explain) {
            showInfoDialog();
        } else if (view.getId() == R.id.rl_btn_inout) {
            openInOut();
        } else if (view.getId() == R.id.search_title && AppState.getSpotIndex() == STATE_FOUND) {
            zoomToFitParking();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The location is restored before the redraw. returnedFromSubActivity is read here and
        // cleared only after the tracker check below.
        restoreLocation();
        refreshViewState(AppState.isNavigating() && !returnedFromSubActivity);
        // The map is refreshed only when markers exist.
        if (MapTop.hasMarkers()) refreshMap();

        if (mapLocationManager == null) {
            mapLocationManager = new LocationTracker(this, this, 4);
        }

        this.returnedFromSubActivity = false;

        adController.onAttach(this);

        Analytics.getInstance(this).sendScreenView(R.string.screen_top, "TopActivity");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Mirrors onRestoreInstanceState: slots 2 and 3 are saved only in STATE_FOUND.
        BundleState.saveState(outState, 0);
        BundleState.saveState(outState, 1);

        if (AppState.getSpotIndex() == STATE_FOUND) {
            BundleState.saveState(outState, 2);
            BundleState.saveState(outState, 3);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // URL-scheme data is cleared on every stop.
        URLScheme.clear();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 2本指で5秒以上長押しすると広告を強制読み込み
        if (!AdFlags.getFullscreenFlag() && !AdFlags.getClickedFlag() && event.getPointerCount() == 2) {
            // The press time is the current event time minus the first touch-down time. For
            // example, a down at 1000 ms and a move at 6200 ms give 5200 ms, which is over 5000
            // and forces a load.
            long pressTime = event.getEventTime() - event.getDownTime();
            if (pressTime > 5000L) {
                // The fullscreen flag is set before loading, so later move events of the same
                // press do not trigger again.
                AdFlags.setFullscreenFlag(true);

                loadAds(true);
            }
        }

        // ACTION_UP calls performClick so the title's click handling runs with this touch listener
        // attached.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
        }

        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        LinearLayout laOuterAddLayout = findViewById(R.id.center_ad_frame);
        // The ad minimum width is the frame width minus 30 dp in pixels. At density 2.0 a 720 px
        // frame gives 660. This is recomputed on each focus change, after layout.
        AdLayoutUtils.setMinWidth(laOuterAddLayout.getWidth() -
                (int) (AdLayoutUtils.getDisplayMetrics(this).density * 30.0F));
        AdLayoutUtils.setMinHeight(laOuterAddLayout.getHeight());
    }

    // ========================================================================
    // OnNavigationItemSelectedListener
    // ========================================================================

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_present:
                // The present, past and coupon items each open information with their own index.
                AppState.openInformation(this, 1);
                break;
            case R.id.nav_report:
                onFeedbackMenuClick();
                break;
            case R.id.nav_post:
                openPost();
                break;
            case R.id.nav_parking_control:
                openPostHistory();
                break;
            case R.id.nav_past:
                AppState.openInformation(this, 4);
                break;
            case R.id.nav_review:
                showMenuDialog();
                break;
            case R.id.nav_coupon:
                AppState.openInformation(this, 3);
                break;
            default:
                break;
        }
        // The drawer is closed after any item, including unknown ids.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        // Returning false means the tapped item is not shown as selected.
        return false;
    }

    // ========================================================================
    // LocationTracker.LocationUpdateListener
    // ========================================================================

    @Override
    public void onLocationUpdate(LocationResult result) {
        // The overlay is hidden even when the result is null, which shows the no-service dialog
        // instead.
        loadingLayout.setVisibility(View.GONE);
        if (result == null) {
            MessageDialog.newInstance(this,
                    R.string.title_err_dialog_noservice,
                    R.string.msg_err_dialog_noservice, false).show(getSupportFragmentManager(), "dialog");
            return;
        }

        debugLog("########## onLocationResult() ##########");
        double lat = result.getLastLocation().getLatitude();
        double lng = result.getLastLocation().getLongitude();

        // The camera moves to the newest fix at zoom 16, and that point becomes AppState's default
        // location.
        MapTop.moveCameraToLatLng(new LatLng(lat, lng), 16.0F, -1.0F, -1.0F, 1);
        AppState.setDefaultLocation(new LatLng(lat, lng));
        // URLScheme is cleared before the search starts. The coordinates are passed through, and
        // updateMapMarkers uses them because isCurrentLocationStart is true.
        if (isCurrentLocationStart && URLScheme.getIsAuto()) {
            URLScheme.clear();
            searchParking(new double[]{lat, lng});
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity directly instead of using the default back handling.
        finish();
    }
}
