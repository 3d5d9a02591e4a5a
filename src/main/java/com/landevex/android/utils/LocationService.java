/*
 * Declares a service with no behaviour of its own; onBind returns null, so clients cannot bind to
 * it.
 */
package com.landevex.android.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** 固有処理を持たないサービス。 */
public class LocationService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // バインドは提供しない。
        return null;
    }
}
