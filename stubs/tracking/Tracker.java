// Stand-in for the ad SDK's tracker: writes each parameter it is given to the log.
package tracking;

import android.util.Log;

import java.util.Map;

public final class Tracker {
    public static void setParams(Map params) {
        Log.i("Tracker", String.valueOf(params));
    }

    public static void setStringParam(String key, String value) {
        Log.i("Tracker", key + "=" + value);
    }

    public static void setBooleanParam(String key, boolean value) {
        Log.i("Tracker", key + "=" + value);
    }
}
