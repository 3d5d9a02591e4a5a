// Stand-in for the analytics SDK's event logger (obfuscated d4.a_2; b = getInstance, c = logEvent):
// writes each event with its parameters to the log.
package d4;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class a_2 {
    private static a_2 instance;

    private a_2() {
    }

    public static synchronized a_2 b(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public void c(String name, Bundle params) {
        Log.i("Analytics", name + " " + params);
    }
}
