package analytics;

import android.content.Context;
import android.os.Bundle;

/**
 * The app's analytics: events and screen views, handed to the analytics SDK.
 */
public class Analytics {
    private final Context context;

    private Analytics(Context context) {
        this.context = context;
    }

    public static Analytics getInstance(Context context) {
        return new Analytics(context);
    }

    public void logEvent(String name, Bundle params) {
        d4.a_2.b(context).c(name, params);
    }

    public void logEventByRes(int nameRes, Bundle params) {
        logEvent(context.getString(nameRes), params);
    }

    /**
     * Logs a screen_view event with the screen's name and its class.
     */
    public void sendScreenView(int screenNameRes, String screenClass) {
        Bundle params = new Bundle();
        params.putString("screen_name", context.getString(screenNameRes));
        params.putString("screen_class", screenClass);
        logEvent("screen_view", params);
    }
}
