package com.landevex.android.splash;

/**
 * Splash activity launched through a URL scheme.
 */
public class SplashActivity_URL_Scheme extends BaseSplashActivity {

    @Override
    public int getActivityType() {
        // Type 3 tags the intent as a URL-scheme launch and logs the query before opening
        // TopActivity.
        return 3;
    }
}
