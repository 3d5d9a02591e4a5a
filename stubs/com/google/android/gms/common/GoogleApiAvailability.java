// Stand-in for Google Play services' GoogleApiAvailability: Google Play services is available
// when its package is installed on the device, else missing; the error dialog offers to get it
// from the store.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class GoogleApiAvailability {
    private static final String PACKAGE = "com.google.android.gms";
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    /** A missing Google Play services is the one error this stand-in reports, and the user can resolve it. */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode,
                                 DialogInterface.OnCancelListener cancelListener) {
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE));
        return new AlertDialog.Builder(activity)
                .setTitle("Get Google Play services")
                .setMessage("This app won't run without Google Play services, which are missing from your device.")
                .setPositiveButton("Get Google Play services",
                        (dialog, which) -> activity.startActivityForResult(store, requestCode))
                .setOnCancelListener(cancelListener)
                .create();
    }
}
