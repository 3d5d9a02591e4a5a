/*
 * Holds device and app details in static fields shared across the whole process. The load methods
 * read them from a Context, the set methods overwrite them, and the getters return whatever was
 * stored last, which is null or 0 until then. Model, SDK level and OS release are read live from
 * Build instead of being stored.
 */
package appinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * 端末情報
 */

public abstract class DeviceInfo {
    private static float density;
    private static String androidId;
    private static String deviceId;
    private static double latitude;
    private static double longitude;
    private static String packageName;
    private static long versionCode;
    private static String versionName;

    public static String getAndroidId() {
        return androidId;
    }

    public static long getVersionCode() {
        return versionCode;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static double getLatitude() {
        return latitude;
    }

    public static double getLongitude() {
        return longitude;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsRelease() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Reads ANDROID_ID through the context's ContentResolver and replaces any value given earlier
     * to setAndroidId.
     */
    public static void loadAndroidId(Context context) {
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void setDensity(float density) {
        DeviceInfo.density = density;
    }

    public static void setAndroidId(String aid) {
        androidId = aid;
    }

    /**
     * The int argument is widened into the long field that loadPackageInfo also fills.
     */
    public static void setVersionCode(int code) {
        versionCode = code;
    }

    public static void setVersionName(String name) {
        versionName = name;
    }

    public static void setDeviceId(String id) {
        deviceId = id;
    }

    public static void setLatitude(double pLatitude) {
        latitude = pLatitude;
    }

    public static void setLongitude(double pLongitude) {
        longitude = pLongitude;
    }

    public static void setPackageName(String name) {
        packageName = name;
    }

    public static void loadPackageName(Context ctx) {
        packageName = ctx.getPackageName();
    }

    /**
     * If the lookup throws NameNotFoundException, the trace is printed and both fields are taken
     * from the blank PackageInfo created first instead.
     */
    public static void loadPackageInfo(Context ctx) {
        PackageInfo pInfo = new PackageInfo();
        try {
            pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionName = pInfo.versionName;
        // getLongVersionCode puts versionCodeMajor in the upper 32 bits and versionCode in the
        // lower 32, and needs API level 28 or higher.
        versionCode = pInfo.getLongVersionCode();
    }
}
