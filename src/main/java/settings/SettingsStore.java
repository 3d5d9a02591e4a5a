package settings;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.landevex.android.splash.SplashUtils;

import scheme.URLScheme;

/**
 * Reads a URL-scheme launch, e.g. landevex://search?date=20261216&time=0930&duration=90
 * &lat=35.68&lng=139.76&auto=1 (current=1 starts from the current location instead).
 */
public abstract class SettingsStore {
    /** {start date yyyyMMdd, start time HHmm, stay in minutes}; "" where not given. */
    private static String[] values = {"", "", ""};

    public static void load(Context context) {
        Uri uri = ((Activity) context).getIntent().getData();
        values = new String[]{param(uri, "date"), param(uri, "time"), param(uri, "duration")};
        URLScheme.set(SplashUtils.parseLatLng(new String[]{param(uri, "lat"), param(uri, "lng")}),
                param(uri, "auto").equals("1"), param(uri, "current").equals("1"));
    }

    public static String[] getValues() {
        return values;
    }

    private static String param(Uri uri, String name) {
        String value = uri == null ? null : uri.getQueryParameter(name);
        return value == null ? "" : value;
    }
}
