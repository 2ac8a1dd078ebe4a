/*
 * Wraps another drawable and draws its bitmap clipped to a circle or a rounded rectangle, over an
 * optional solid background. draw takes one of three paths: a circle when circular is set, a
 * rounded rect when ImageUtils.hasRoundedCorners accepts the radius and corner flags, and
 * otherwise the wrapped drawable itself, transformed by localMatrix when one is set. The two
 * shaped paths paint through bitmapPaint, whose BitmapShader updateShader rebuilds only after
 * setWrappedDrawable swaps in a different instance. The corner setters only change fields, so they
 * show at the next draw.
 */
package com.dianping.imagemanager.image.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.dianping.imagemanager.utils.ImageUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * A Drawable that draws a bitmap with rounded corners.
 */
public class RoundedCornerDrawable extends WrapperDrawable {

    /**
     * Filled underneath the image in every draw path unless noBackground is set; the constructor
     * creates it so setBackgroundColor can use it at once.
     */
    protected Paint backgroundPaint;
    private int backgroundColor = 0xfff0f0f0;
    /**
     * True only when the color is exactly 0, which skips every background draw, including the
     * corner patches in drawBorder.
     */
    boolean noBackground = false;

    /**
     * Indicates whether the drawable is circular
     */
    private boolean circular = false;

    /**
     * The radius of the rounded corners
     */
    private float cornerRadius = 0;

    /**
     * Array of boolean values indicating rounding for each corner
     */
    private final boolean[] cornerRounded = {false, false, false, false};

    /**
     * Indexes into cornerRounded; the setters take corners in the order top-left, top-right,
     * bottom-right, bottom-left, which differs from this index order, so they must assign by these
     * names.
     */
    private static int TOP_LEFT_INDEX = 0;
    private static int TOP_RIGHT_INDEX = 1;
    private static int BOTTOM_LEFT_INDEX = 2;
    private static int BOTTOM_RIGHT_INDEX = 3;


    /**
     * Indicates whether the shader has to be re-created, i.e. when image bitmap changed
     */
    private boolean dirtyShader = true;

    /**
     * Bounds of the source image
     */
    RectF boundsRect = new RectF();

    /**
     * The bounds shrunk by one pixel per side; the background is drawn on this, so its shape sits
     * just inside the image shape drawn on boundsRect.
     */
    RectF insetRect = new RectF();

    /**
     * CLAMP tiling repeats the bitmap's edge pixels wherever the shape reaches past the bitmap.
     */
    private BitmapShader shader;
    /**
     * Used for some calculations - allocated only to reduce garbage collection
     */
    private RectF tempRect = new RectF();

    /**
     * The paint used to draw the bitmap shader.
     */
    private Paint bitmapPaint;

    public RoundedCornerDrawable(Drawable wrapped, DrawableOptions.WrapperOptions options) {
        super(wrapped, options);
        ensureBackgroundPaint();
    }
    private void ensureBackgroundPaint() {
        if (backgroundPaint == null) {
            backgroundPaint = new Paint();
            backgroundPaint.setColor(backgroundColor);
            backgroundPaint.setAntiAlias(true);
        }
    }

    /**
     * Sets padding background color.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        if (this.backgroundColor == 0) { // If color is 0, there is no need to draw a background
            noBackground = true;
        } else {
            noBackground = false;
        }
        backgroundPaint.setColor(this.backgroundColor);
        backgroundPaint.setAntiAlias(true);
        invalidateSelf();
    }

    /**
     * Sets whether this drawable is circular.
     */
    public void setCircular(boolean circular) {
        this.circular = circular;
        invalidateSelf();
    }

    /**
     * Sets all four corner radii.
     */

    public void setCornerRadius(float cornerRadius) {
        setCornerRadii(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
    }

    /**
     * Sets individual corner radius for each corner.
     */
    public void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // A set collapses equal radii and drops zero, so one distinct nonzero radius is allowed:
        // (8, 8, 0, 8) leaves {8} and stores 8, while (8, 4, 0, 0) leaves {8, 4} and throws.
        Set<Float> radiiSet = new HashSet<Float>(4);
        radiiSet.add(topLeft);
        radiiSet.add(topRight);
        radiiSet.add(bottomRight);
        radiiSet.add(bottomLeft);
        radiiSet.remove(0f);

        if (radiiSet.size() > 1) {
            throw new IllegalArgumentException("Multiple nonzero corner radii not yet supported.");
        }

        if (!radiiSet.isEmpty()) {
            float r = radiiSet.iterator().next();
            // A negative radius is rejected here, e.g. (-3, 0, 0, 0) leaves {-3} and throws before
            // any corner flag changes.
            if (Float.isInfinite(r) || Float.isNaN(r) || r < 0) {
                throw new IllegalArgumentException("Invalid radius value: " + r);
            }
            cornerRadius = r;
        } else {
            cornerRadius = 0;
        }

        // Each corner is flagged only when its own argument is positive, so a zero argument gives
        // a sharp corner even though cornerRadius is nonzero.
        cornerRounded[TOP_LEFT_INDEX] = (topLeft > 0);
        cornerRounded[TOP_RIGHT_INDEX] = (topRight > 0);
        cornerRounded[BOTTOM_RIGHT_INDEX] = (bottomRight > 0);
        cornerRounded[BOTTOM_LEFT_INDEX] = (bottomLeft > 0);
    }

    /**
     * Sets whether individual corners are rounded or not.
     */
    public void setRoundedCorners(boolean topLeft, boolean topRight, boolean bottomRight, boolean
            bottomLeft) {
        // Only the flags change; cornerRadius keeps its last value, and no invalidate is issued.
        cornerRounded[TOP_LEFT_INDEX] = topLeft;
        cornerRounded[TOP_RIGHT_INDEX] = topRight;
        cornerRounded[BOTTOM_RIGHT_INDEX] = bottomRight;
        cornerRounded[BOTTOM_LEFT_INDEX] = bottomLeft;
    }

    /**
     * Sets alpha
     */
    @Override
    public void setAlpha(int alpha) {
        // The background paint must follow the same alpha, or a faded image would show an opaque
        // background behind it.
        super.setAlpha(alpha);
        ensureBackgroundPaint();
        backgroundPaint.setAlpha(alpha);
    }

    @Override
    public void draw(Canvas canvas) {
        if (getWrappedDrawable() == null) {
            return; // nothing to draw
        }

        updateBounds();

        if (circular) {
            updateShader();
            boundsRect.set(getBounds());
            insetRect.set(getBounds());
            insetRect.inset(1, 1);
            int saveCount = canvas.save();
            if (!noBackground) {
                // The background circle uses the inset rect and the image circle uses the full
                // bounds, both centred the same way; the shader paints only the pixels inside the
                // circle.
                canvas.drawCircle(insetRect.centerX(), insetRect.centerY(), ImageUtils
                                .getShortSide(insetRect) / 2, backgroundPaint);
            }
            canvas.drawCircle(boundsRect.centerX(), boundsRect.centerY(), ImageUtils.getShortSide
                    (boundsRect) / 2, bitmapPaint);
            canvas.restoreToCount(saveCount);
        } else if (ImageUtils.hasRoundedCorners(cornerRadius, cornerRounded)) {
            updateShader();
            boundsRect.set(getBounds());
            insetRect.set(getBounds());
            insetRect.inset(1, 1);
            int saveCount = canvas.save();
            if (!noBackground) {
                canvas.drawRoundRect(insetRect, cornerRadius, cornerRadius, backgroundPaint);
            }
            // The whole rect is rounded at cornerRadius first; drawBorder then covers the corners
            // whose flag is false with square patches to make them sharp again.
            canvas.drawRoundRect(boundsRect, cornerRadius, cornerRadius, bitmapPaint);
            drawBorder(canvas, boundsRect, bitmapPaint);
            canvas.restoreToCount(saveCount);
        } else { /* The wrapped drawable must be used */
            if (!noBackground) {
                canvas.drawRect(getBounds(),backgroundPaint);
            }
            // The clip keeps the transformed drawable inside the bounds, and save/restore keeps
            // the clip and matrix from leaking into later drawing on the same canvas.
            if (localMatrix != null) {
                int saveCount = canvas.save();
                canvas.clipRect(getBounds());
                canvas.concat(localMatrix);
                getWrappedDrawable().draw(canvas);
                canvas.restoreToCount(saveCount);
            } else {
                getWrappedDrawable().draw(canvas);
            }
        }
    }

    /**
     * Fills the corners that are not rounded with square patches.
     */
    private void drawBorder(Canvas canvas, RectF aBounds, Paint paint) {

        // With no corner flagged or a zero radius, nothing needs patching.
        if (!ImageUtils.hasAnyCornerRounded(cornerRounded) || this.cornerRadius == 0) {
            return; // We don't need to add a fake border
        }

        float left = aBounds.left;
        float top = aBounds.top;
        float right = left + aBounds.width();
        float bottom = top + aBounds.height();
        float radius = this.cornerRadius;

        // Example: bounds (0, 0, 100, 100), radius 10 and top-left not rounded give the patch (0,
        // 0, 10, 10), which covers that rounded corner with a square.
        if (!cornerRounded[TOP_LEFT_INDEX]) {
            tempRect.set(left, top, left + radius, top + radius);

            // The background goes under each patch, as in the rounded path, so transparent pixels
            // of the image show the same color.
            if (!noBackground) {
                canvas.drawRect(tempRect, backgroundPaint);
            }
            canvas.drawRect(tempRect, paint);
        }
        if (!cornerRounded[TOP_RIGHT_INDEX]) {
            tempRect.set(right - radius, top, right, top + radius);
            if (!noBackground) {
                canvas.drawRect(tempRect, backgroundPaint);
            }
            canvas.drawRect(tempRect, paint);
        }
        if (!cornerRounded[BOTTOM_RIGHT_INDEX]) {
            tempRect.set(right - radius, bottom - radius, right, bottom);
            if (!noBackground) {
                canvas.drawRect(tempRect, backgroundPaint);
            }
            canvas.drawRect(tempRect, paint);
        }
        if (!cornerRounded[BOTTOM_LEFT_INDEX]) {
            tempRect.set(left, bottom - radius, left + radius, bottom);
            if (!noBackground) {
                canvas.drawRect(tempRect, backgroundPaint);
            }
            canvas.drawRect(tempRect, paint);
        }

    }

    @Override
    public Drawable setWrappedDrawable(Drawable newDrawable) {
        // Only a different instance marks the shader dirty; setting the same instance again keeps
        // the old shader even if its bitmap content changed.
        dirtyShader = newDrawable != getCurrent(); // new drawable is a different instance
        return super.setWrappedDrawable(newDrawable);
    }

    /**
     * Updates the shader, paint and the other related member variables
     */
    private void updateShader() {
        // Created once on first shaded draw with anti-aliasing, bitmap filtering and dithering for
        // smooth edges and scaling.
        if (bitmapPaint == null) {
            bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setFilterBitmap(true);
            bitmapPaint.setStyle(Paint.Style.FILL);
            bitmapPaint.setDither(true);
        }

        if (dirtyShader) {
            Bitmap bmp = ImageUtils.toBitmap(getWrappedDrawable());
            shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapPaint.setShader(shader);
            dirtyShader = false;
        }

        // The matrix is applied on every call, so a localMatrix changed after the shader was built
        // still takes effect.
        if (localMatrix != null) {
            shader.setLocalMatrix(localMatrix);
        }
    }
}
