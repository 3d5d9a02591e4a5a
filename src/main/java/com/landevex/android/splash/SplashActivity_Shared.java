/*
 * Entry activity for ACTION_SEND text: it reports launch type 2 and, when BaseSplashActivity calls
 * onSplashReady, stores the intent's EXTRA_TEXT in SplashUtils for the delayed launch to parse.
 */
package com.landevex.android.splash;

import android.content.Intent;
import android.os.Bundle;

/**
 * Splash activity launched by a shared-text (ACTION_SEND) intent.
 */
public class SplashActivity_Shared extends BaseSplashActivity {

    /**
     * Returns the text of an ACTION_SEND intent, or an empty string.
     */
    private String extractSharedText() {
        // Stays empty when the action is not ACTION_SEND, extras are missing or EXTRA_TEXT is
        // absent; processSharedText then launches without parsing.
        String result = "";

        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_SEND.equals(action)) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                CharSequence sharedText = extras.getCharSequence(
                        Intent.EXTRA_TEXT);
                if (sharedText != null) {
                    logSharedText("Splash_Receive#send text: " + sharedText);
                    // String.valueOf turns any CharSequence, such as styled text, into a plain
                    // String.
                    result = String.valueOf(sharedText);
                }
            }
        }

        return result;
    }

    private static void logSharedText(String msg) {
        // No-op debug log.
    }

    @Override
    public int getActivityType() {
        return 2;
    }

    @Override
    public void onSplashReady(String mapAdUnitId) {
        SplashUtils.setSharedText(extractSharedText());
    }
}
