/*
 * Animates a view's layout height linearly from a start height by a signed delta, writing the new
 * height into the layout params and requesting a layout on every frame.
 */
package schedule;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * ビューの高さを変化させるアニメーションを扱う。
 */
public class HeightAnimation extends Animation {

    private final int deltaHeight;
    private View view;
    private int startHeight;

    public HeightAnimation(View v, int heightDelta, int originHeight) {
        view = v;
        deltaHeight = heightDelta;
        startHeight = originHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // With start 100, delta -40 and time 0.5 this gives 80; the cast truncates any fraction
        // toward zero.
        view.getLayoutParams().height = (int) (startHeight + deltaHeight * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        // Returns true because the animation changes the view's own size.
        return true;
    }
}
