/*
 * Tracks the zoom of a pinch gesture in one float and applies it through a Matrix, which takes
 * effect only because the constructor sets the MATRIX scale type.
 */
package com.qualaro.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** An ImageView that the user pinches to zoom, between 1x and 4x. */
public class ZoomableImageView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    private float scale = 1f;
    private final ScaleGestureDetector detector;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector gesture) {
                // Clamps the new total zoom to 1..4 and divides by the current zoom to get the
                // step to apply: at scale 3 a gesture factor of 2 asks for 6, which clamps to 4,
                // so the step is 4/3.
                float factor = Math.max(1f, Math.min(MAX_SCALE, scale * gesture.getScaleFactor())) / scale;
                scale *= factor;
                matrix.postScale(factor, factor, gesture.getFocusX(), gesture.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        return true;
    }
}
