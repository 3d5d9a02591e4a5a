// Stand-in for Google Play services' FusedLocationProviderClient: each request gets one result,
// posted on its looper: the newest location that the device's LocationManager knows from its
// enabled providers (none if it knows none). removeLocationUpdates cancels a pending result. Like
// the real client, it refuses an app that holds no location permission.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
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
    private final Context context;
    private final LocationManager locationManager;
    private final Map<LocationCallback, Handler> pending = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
        locationManager = context.getSystemService(LocationManager.class);
    }

    /** A null looper means the calling thread's looper. */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Client must have ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission");
        }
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
