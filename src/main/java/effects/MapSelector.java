package effects;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.Marker;

import map.MapTop;

/**
 * Small effects that draw the eye: blinking buttons, a shown tip, the focused marker.
 */
public abstract class MapSelector {
    /** The view that showTip animates, so that pause can stop it. */
    private static View tipView;

    /**
     * Blinks the view until its animation is cleared.
     */
    public static void blink(ImageView view) {
        view.startAnimation(fade(0.2f, Animation.INFINITE));
    }

    /**
     * Shows the view and blinks it three times.
     */
    public static void highlight(ImageView view) {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(fade(0.3f, 5));
    }

    /**
     * Shows the tip view, fading it in and out until pause.
     */
    public static void showTip(View view) {
        tipView = view;
        view.setVisibility(View.VISIBLE);
        view.startAnimation(fade(0.0f, Animation.INFINITE));
    }

    public static void pause() {
        if (tipView != null) {
            tipView.clearAnimation();
            tipView = null;
        }
    }

    /**
     * Moves the top map's camera to the marker and opens its info window.
     */
    public static void focusMarker(Marker marker) {
        MapTop.getMap().animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        marker.showInfoWindow();
    }

    private static Animation fade(float toAlpha, int repeatCount) {
        Animation animation = new AlphaAnimation(1.0f, toAlpha);
        animation.setDuration(500);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(repeatCount);
        return animation;
    }
}
