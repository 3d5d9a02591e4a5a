/*
 * Application subclass that initializes Tracking as soon as the base context is attached, before
 * onCreate runs; onCreate adds nothing beyond the default.
 */
package com.landevex.android.analytics;

import tracking.Tracking;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;

public class AnalyticsApplication extends Application {
    private HashMap cache = new HashMap<String, Object>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        Tracking.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

}
