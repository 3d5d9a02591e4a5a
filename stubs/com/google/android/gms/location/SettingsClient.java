// Stand-in for Google Play services' SettingsClient: the check passes when location is on in the
// device's LocationManager; otherwise it fails with RESOLUTION_REQUIRED, resolved by opening the
// system's location settings.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        if (context.getSystemService(LocationManager.class).isLocationEnabled())
            return Tasks.forResult(new LocationSettingsResponse());
        return Tasks.forException(new ResolvableApiException(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                "location is off", new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
    }
}
