package location;

import android.content.Context;

import appinfo.ParkingPrefs;

import com.landevex.android.splash.SplashUtils;

/**
 * Keeps a shared place as the map's start place; a place outside Japan is dropped.
 */
public abstract class LocationStore {
    public static void save(Context context, String[] latLng) {
        double[] place = SplashUtils.parseLatLng(latLng);
        if (place[0] == 0) return;
        ParkingPrefs prefs = new ParkingPrefs(context, Context.MODE_PRIVATE);
        prefs.setLatitude(place[0]);
        prefs.setLongitude(place[1]);
    }
}
