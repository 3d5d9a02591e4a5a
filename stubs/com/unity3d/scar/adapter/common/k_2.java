// Stand-in for the Unity SCAR adapter's main-thread helper (obfuscated k_2): a posts the runnable to
// the main looper.
package com.unity3d.scar.adapter.common;

import android.os.Handler;
import android.os.Looper;

public final class k_2 {
    public static void a(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
