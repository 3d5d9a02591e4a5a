package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * f_2 의 공통 구현입니다.
 */
public abstract class j_2 implements f_2 {

    protected E4.c_2 a;

    protected D4.a_2 c;

    /**
     * 배치 ID 별 광고를 저장합니다.
     */
    protected Map b;
    protected d_2 d;

    public j_2(d_2 errorHandler) {
        // A ConcurrentHashMap rejects null keys, so calling c with a null placementId throws
        // NullPointerException.
        b = new ConcurrentHashMap<>();
        d = errorHandler;
    }

    @Override
    public void a(final Context context,
                           final E4.b_2 initializationListener) {
        // Field a is never set in this class; it must be assigned before a or b is called.
        a.a(context, initializationListener);
    }

    @Override
    public void b(final Context context,
                          final String[] placementIds,
                          final String[] adUnitIds,
                          final E4.b_2 clearSignalsListener) {
        a.b(context, placementIds, adUnitIds, clearSignalsListener);
    }

    @Override
    public void c(final Activity activity, String adUnitId,
                       final String placementId) {
        final D4.a_2 ad = (D4.a_2) b.get(placementId);
        if (ad != null) {
            // The runnable shows the ad found for this placement, even if a later call to c has
            // replaced field c by then.
            c = ad;
            k_2.a(new Runnable() {

                @Override
                public void run() {
                    ad.a(activity);
                }
            });
        } else {
            // A missing ad is reported to the handler with NO_AD_ERROR, and nothing is shown.
            d.handleError(b_2.f(
                    placementId, adUnitId,
                    "Could not find ad for placement '" + placementId + "'."));
        }
    }
}
