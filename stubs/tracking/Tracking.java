// Stand-in for the tracking SDK's entry point: its start is written to the log.
package tracking;

import android.app.Application;
import android.util.Log;

public final class Tracking {
    public static void init(Application application) {
        Log.i("Tracking", "init " + application.getPackageName());
    }
}
