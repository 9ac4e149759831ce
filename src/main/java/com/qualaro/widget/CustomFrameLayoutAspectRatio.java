/*
 * Sets the height from the width at measure time once setAspectRatio gives a positive ratio; until
 * then it measures like a plain FrameLayout.
 */
package com.qualaro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** A FrameLayout whose height is its width times an aspect ratio (height over width). */
public class CustomFrameLayoutAspectRatio extends FrameLayout {
    private float aspectRatio;

    public CustomFrameLayoutAspectRatio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            // A 400 px width at ratio 1.25 gives an exact height of 500, overriding whatever
            // height the parent offered.
            int height = Math.round(View.MeasureSpec.getSize(widthMeasureSpec) * aspectRatio);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
