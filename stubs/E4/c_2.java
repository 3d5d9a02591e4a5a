// Stand-in for the Unity SCAR adapter's signals collector (obfuscated E4.c_2; a = initialize,
// b = collect signals for the placements).
package E4;

import android.content.Context;

public interface c_2 {
    void a(Context context, b_2 listener);

    void b(Context context, String[] placementIds, String[] adUnitIds, b_2 listener);
}
