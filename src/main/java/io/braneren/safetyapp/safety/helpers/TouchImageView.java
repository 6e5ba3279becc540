/*
 * Keeps a single Matrix as the image transform, which works only because the scale type is MATRIX.
 * Pinches multiply the matrix about the gesture focus, and one-finger drags add translation to it.
 * The scale field holds the total zoom so that each pinch step can be clamped.
 */
package io.braneren.safetyapp.safety.helpers;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that zooms with two fingers (from 1x to 5x, around the fingers) and pans with one.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_SCALE = 5f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The step is clamped so the total zoom stays between 1 and 5. At scale 4, a
                // gesture factor of 2 would reach 8, so it is capped at 5 and the applied factor
                // is 5 / 4 = 1.25.
                float factor = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor())) / scale;
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Panning is skipped while a pinch is in progress, so two-finger moves only zoom.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && !scaleDetector.isInProgress()) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        }
        // The last position updates on every event, DOWN included, so a drag's first move is
        // measured from where the finger touched.
        lastX = event.getX();
        lastY = event.getY();
        // Returning true keeps this view receiving the rest of each gesture.
        return true;
    }
}
