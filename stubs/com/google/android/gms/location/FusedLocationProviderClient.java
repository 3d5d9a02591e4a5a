// Stand-in for Google Play services' FusedLocationProviderClient: each request gets one result,
// posted on its looper: the newest location that the device's LocationManager knows from its
// enabled providers (none if it knows none). removeLocationUpdates cancels a pending result.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, Handler> pending = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = context.getSystemService(LocationManager.class);
    }

    /** A null looper means the calling thread's looper. */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        Handler handler = new Handler(looper == null ? Looper.myLooper() : looper);
        pending.put(callback, handler);
        handler.postAtTime(() -> {
            pending.remove(callback);
            Location location = newestKnownLocation();
            if (location != null) callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        }, callback, SystemClock.uptimeMillis());
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        Handler handler = pending.remove(callback);
        if (handler != null) handler.removeCallbacksAndMessages(callback);
        return Tasks.forResult(null);
    }

    private Location newestKnownLocation() {
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
        }
        return newest;
    }
}
