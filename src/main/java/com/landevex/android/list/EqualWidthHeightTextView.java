/*
 * Measures the text view as usual, then sets both sides to the larger of the measured width and
 * height, so it always lays out as a square; a 40 by 24 result becomes 40 by 40.
 */
package com.landevex.android.list;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class EqualWidthHeightTextView extends AppCompatTextView
{

    public EqualWidthHeightTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int height = getMeasuredHeight();
        final int width = getMeasuredWidth();
        final int size = Math.max(width, height);

        setMeasuredDimension(size, size);
    }
}
