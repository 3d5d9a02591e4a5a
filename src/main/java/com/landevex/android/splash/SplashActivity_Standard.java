/*
 * Plain launcher entry; type 1 makes the delayed launch open TopActivity without extras.
 */
package com.landevex.android.splash;

/**
 * Standard launch activity.
 */
public class SplashActivity_Standard extends BaseSplashActivity {

    @Override
    public int getActivityType() {
        return 1;
    }
}
