/*
 * An image view whose performClick runs the normal click handling, including any attached
 * listener, and then always reports the click as handled.
 */
package com.landevex.android.ads.floating;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CustomImageView extends AppCompatImageView {


    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {

        super.performClick();
        return true;
    }

}
