/*
 * Runs the common splash startup for the entry activities. onCreate checks Google Play services
 * availability. Only on SUCCESS does it load device info, reset app state, pass ParkingPrefs to
 * ScheduleUtils and initialize Mobile Ads, then call the onSplashReady hook. Subclasses supply
 * getActivityType, which initSplashState stores in SplashUtils along with this activity as
 * context. onResume asks SplashUtils for a delayed launch of the next screen and onStop cancels
 * it; when startup is blocked nothing is scheduled and back finishes the activity.
 */
package com.landevex.android.splash;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.landevex.android.R;

import app.utils.AppState;
import app.utils.PlayServicesChecker;
import appinfo.DeviceInfo;
import appinfo.ParkingPrefs;
import rank.RankCalculator;
import schedule.ScheduleUtils;

public abstract class BaseSplashActivity extends AppCompatActivity {
    /**
     * Becomes true only when the Play services check fails; until then back presses are swallowed,
     * since onBackPressed never calls super.
     */
    private boolean finishOnBack;
    private PlayServicesChecker playServicesChecker;
    private boolean canStart;

    private void initSplashState() {
        finishOnBack = false;
        SplashUtils.setContext(this);
        SplashUtils.setActivityType(getActivityType());
        playServicesChecker = new PlayServicesChecker(this);
        // Only SUCCESS from the availability check allows startup.
        canStart = playServicesChecker.checkAvailability(false) == ConnectionResult.SUCCESS;
    }

    private int getScreenWidthDp() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Converts pixels to dp, e.g. 1080 px at density 2.625 gives 411 dp, below the 600 dp
        // threshold used in initAds.
        return (int) ((float) displayMetrics.widthPixels /
                displayMetrics.density);
    }

    private void initAds() {
        DeviceInfo.loadPackageInfo(this);
        DeviceInfo.loadPackageName(this);
        DeviceInfo.loadAndroidId(this);
        AppState.setMapReady(getScreenWidthDp() >= 600);
        AppState.setSpotIndex(0);
        AppState.setNavigating(false);
        ParkingPrefs parkingPrefs = new ParkingPrefs(this, Context.MODE_PRIVATE);
        ScheduleUtils.initFromSettings(parkingPrefs);
        RankCalculator.setSortType(0);
        MobileAds.initialize(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        findViewById(android.R.id.content).setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        initSplashState();
        // A blocked start returns before initAds and onSplashReady, and canStart false also stops
        // onResume from scheduling the launch.
        if (!canStart) {
            finishOnBack = true;
            return;
        }
        initAds();
        // Always passes an empty string; SplashActivity_Shared ignores the argument and stores its
        // shared text here, before onResume schedules the launch.
        onSplashReady("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scheduled on every resume and cancelled in onStop, so returning to the splash restarts
        // the 500 ms wait. A blocked startup schedules nothing.
        if (canStart) SplashUtils.startDelayedLaunch(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SplashUtils.cancelDelayedLaunch();
    }

    @Override
    public void onBackPressed() {
        if (finishOnBack) {
            finish();
        }
    }

    /**
     * Returns the type of this splash activity.
     *
     * @return 1 (standard), 2 (shared text) or 3 (URL scheme)
     */
    public abstract int getActivityType();

    /**
     * Called at the end of onCreate after initialization has finished.
     * Subclasses may override this.
     */
    public void onSplashReady(String mapAdUnitId) {
    }
}
