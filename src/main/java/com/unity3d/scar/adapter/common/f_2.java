/*
 * Declares five adapter entry points, each taking a Context or Activity plus placement objects, ID
 * arrays or listeners; j_2 implements three of them by delegation and map lookup.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

/**
 * 광고 어댑터 인터페이스입니다.
 */
public interface f_2 {

    void a(Context context, E4.b_2 initializationListener);

    void b(Context context, String[] placementIds, String[] adUnitIds,
                   E4.b_2 clearSignalsListener);

    void e(Context context, D4.c_2 serverPlacement,
                        g_2 rewardedAdListener);

    void c(Activity activity, String adUnitId, String placementId);

    void d(Context context, D4.c_2 serverPlacement,
                            h_2 interstitialAdListener);
}
