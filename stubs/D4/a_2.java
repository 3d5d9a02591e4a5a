// Stand-in for the Unity SCAR adapter's loaded ad (obfuscated D4.a_2; a = show).
package D4;

import android.app.Activity;

public interface a_2 {
    void a(Activity activity);
}
