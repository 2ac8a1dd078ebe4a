package com.dianping.imagemanager;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Network image the user can zoom: pinch scales the image about the fingers (1x to 4x), a drag
 * moves the zoomed image, a double tap zooms to 2x at the tap or back to 1x, a single tap clicks.
 * At 1x the image is shown with its resting scale type. Gestures are on while the advanced mode
 * is not 0.
 */
public class ZoomImageView extends DPNetworkImageView {
    private static final float MAX_ZOOM = 4f;

    private ScaleType restScaleType;
    private int advancedMode;
    private float zoom = 1f;
    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return zoomTo(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoom <= 1f) {
                    return false;
                }
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                setImageMatrix(zoomMatrix);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return zoomTo(zoom > 1f ? 1f : 2f, e.getX(), e.getY());
            }
        });
    }

    /** The scale type the image rests in at 1x. */
    public void setInitialScaleType(ScaleType scaleType) {
        setScaleType(scaleType);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != ScaleType.MATRIX) {
            restScaleType = scaleType;
            zoom = 1f;
        }
        super.setScaleType(scaleType);
    }

    /** 0 shows a plain image; any other mode lets the user zoom it. */
    public void setAdvancedMode(int advancedMode) {
        this.advancedMode = advancedMode;
    }

    private boolean zoomTo(float target, float focusX, float focusY) {
        if (getDrawable() == null) {
            return false;
        }
        target = Math.max(1f, Math.min(MAX_ZOOM, target));
        if (target == 1f) {
            setScaleType(restScaleType);
            return true;
        }
        if (getScaleType() != ScaleType.MATRIX) {
            // start from the matrix the resting scale type draws with
            zoomMatrix.set(getImageMatrix());
            super.setScaleType(ScaleType.MATRIX);
        }
        zoomMatrix.postScale(target / zoom, target / zoom, focusX, focusY);
        zoom = target;
        setImageMatrix(zoomMatrix);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (advancedMode == 0) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
