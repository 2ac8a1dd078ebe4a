/*
 * Holds a SurfaceView as its only child and draws the overlay in dispatchDraw, after the child, so
 * the circle, arc and tip sit on top of the preview. The preview starts when the surface is
 * created, using the Camera passed in through setCamera before that. The arc's angle chases
 * targetAngle by ten degrees a frame, and startCaptureAnimation runs it on to a full circle before
 * its listener is told.
 */
package com.meituan.android.yoda.widget.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * The front camera's preview with the face circle over it: a tip above the circle and an arc
 * around it that grows toward the target angle while an action is being detected.
 */
public class FaceDetectionView extends FrameLayout implements SurfaceHolder.Callback {
    /** Top of the face circle, as a part of the view's height. */
    private static final float ROI_TOP_MARGIN_RATE = 0.15F;
    /** Radius of the face circle, as a part of the view's width. */
    private static final float ROI_RADIUS = 0.35F;

    private final SurfaceView surfaceView;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Camera camera;
    private String tips;
    private float angle;
    private float targetAngle;
    private int viewWidth;
    private int viewHeight;

    public FaceDetectionView(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView);
        // FrameLayout skips its own drawing by default; clearing the flag lets the overlay be
        // redrawn on invalidate().
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStrokeWidth(2 * density);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.rgb(0x06, 0xC1, 0xAE));
        arcPaint.setStrokeWidth(4 * density);
        tipPaint.setColor(Color.BLACK);
        tipPaint.setTextAlign(Paint.Align.CENTER);
        tipPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTips(String tips) {
        this.tips = tips;
        invalidate();
    }

    /**
     * Sizes the preview and fixes the size the overlay geometry uses, in place of the measured
     * size.
     */
    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        surfaceView.setLayoutParams(new LayoutParams(width, height));
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    /**
     * Exposes the same ratios the overlay uses, so detection can place its region of interest over
     * the drawn circle.
     */
    public float getDefautROITopMarginRate() {
        return ROI_TOP_MARGIN_RATE;
    }

    public float getDefaultROIRadius() {
        return ROI_RADIUS;
    }

    public void setTargetAngle(float targetAngle) {
        this.targetAngle = targetAngle;
        // Only a zero target resets the arc; a lower non-zero target leaves the drawn angle where
        // it is, since drawing only ever increases it.
        if (targetAngle == 0) {
            angle = 0;
        }
        invalidate();
    }

    /**
     * Closes the arc around the face, then tells the listener.
     */
    public void startCaptureAnimation(Animator.AnimatorListener listener) {
        // Starts from the current angle, so a partly drawn arc finishes the remaining sweep within
        // 300 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(angle, 360F);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> {
            angle = (Float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(listener);
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // A size given through setViewSize wins over the laid-out size.
        int width = viewWidth > 0 ? viewWidth : getWidth();
        int height = viewHeight > 0 ? viewHeight : getHeight();
        float radius = ROI_RADIUS * width;
        float top = ROI_TOP_MARGIN_RATE * height;
        // For a 1080x1920 view the radius is 378 and the top is 288, so the circle's bounds are
        // 162..918 across and 288..1044 down.
        RectF circle = new RectF(width / 2F - radius, top, width / 2F + radius, top + 2 * radius);
        canvas.drawOval(circle, circlePaint);
        if (angle < targetAngle) {
            // Each frame adds at most 10 degrees and schedules the next frame in 16 ms; going from
            // 0 to a target of 90 takes nine frames.
            angle = Math.min(targetAngle, angle + 10);
            postInvalidateDelayed(16);
        }
        // A start angle of -90 puts the arc's start at the top of the circle, and it sweeps
        // clockwise.
        canvas.drawArc(circle, -90, angle, false, arcPaint);
        if (tips != null) {
            // The text baseline sits one text size above the circle's top.
            canvas.drawText(tips, width / 2F, top - tipPaint.getTextSize(), tipPaint);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If no camera was set before the surface exists, no preview starts; camera errors are
        // printed and swallowed.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
