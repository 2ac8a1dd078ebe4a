package com.dianping.picassomodule.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

/**
 * Shows its content only inside a rectangle whose four corners can each be rounded or square.
 */
@SuppressLint("ViewConstructor")
public class RoundedCornerLayout extends MaxHeightLayout {
    private float rx, ry;
    private boolean tl, tr, br, bl;

    private Bitmap mOffscreenBitmap;
    private BitmapShader mBitmapShader;
    private Paint mPaint;
    private Path mPath;
    private Canvas mOffscreenCanvas;

    public RoundedCornerLayout(Context context, int maxHeight, float rx, float ry) {
        this(context, maxHeight, rx, ry, true, true, true, true);
    }

    public RoundedCornerLayout(Context context, int maxHeight,
                        float rx, float ry, boolean tl, boolean tr, boolean br, boolean bl) {
        super(context, maxHeight);
        this.rx = rx;
        this.ry = ry;

        this.tl = tl;
        this.tr = tr;
        this.br = br;
        this.bl = bl;

        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void draw(Canvas canvas) {
        // The bitmap, shader, paint and path are made on the first draw, and again whenever the
        // canvas's size changes. Every other draw reuses them.
        if (mOffscreenBitmap == null || mOffscreenBitmap.getWidth() != canvas.getWidth()
                || mOffscreenBitmap.getHeight() != canvas.getHeight()) {
            mOffscreenBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(),
                    Bitmap.Config.ARGB_8888);
            mOffscreenCanvas = new Canvas(mOffscreenBitmap);

            mBitmapShader = new BitmapShader(mOffscreenBitmap, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setShader(mBitmapShader);
            mPath = roundedRect(0f, 0f, canvas.getWidth(), canvas.getHeight(),
                    rx, ry, tl, tr, br, bl);
        }
        // Children are drawn into the offscreen bitmap first. The shader then paints that bitmap
        // only inside the path, which cuts off the corners.
        mOffscreenBitmap.eraseColor(Color.TRANSPARENT);
        super.draw(mOffscreenCanvas);
        canvas.drawPath(mPath, mPaint);
    }

    /**
     * @param x      x-coordinate of the left side of the rectangle
     * @param y      y-coordinate of the top of the rectangle
     * @param right  x-coordinate of the right side of the rectangle
     * @param bottom y-coordinate of the bottom of the rectangle
     * @param rx     horizontal corner radius
     * @param ry     vertical corner radius
     * @param tl     top-left corner
     * @param tr     top-right corner
     * @param br     bottom-right corner
     * @param bl     bottom-left corner
     */
    private static Path roundedRect(float x, float y, float right, float bottom, float rx, float ry,
                                    boolean tl, boolean tr, boolean br, boolean bl) {
        // Builds the path counterclockwise from the right edge: top-right, top, top-left, left,
        // bottom-left, bottom, bottom-right, right. A corner whose flag is false is drawn as two
        // straight lines meeting at a square corner.
        Path roundedRect = new Path();

        // Negative radii become 0, which gives square corners.
        if (rx < 0) {
            rx = 0;
        }

        if (ry < 0) {
            ry = 0;
        }
        float offsetRX, offsetRY;

        float boxWidth = right - x;
        float boxHeight = bottom - y;
        float outerRadiusX = rx; // the outer radius is initially: rx
        float outerRadiusY = ry; // the outer radius is initially: ry

        // Each radius is capped at half the box size so opposite corners never overlap. For
        // example, a 100x40 box with rx = ry = 30 uses 30 horizontally and 20 vertically.
        if (outerRadiusX > boxWidth / 2f) {
            outerRadiusX = boxWidth / 2f; // clamp outer corner width to given rectangle
        }

        if (outerRadiusY > boxHeight / 2f) {
            outerRadiusY = boxHeight / 2f; // clamp outer corner height to given rectangle
        }
        offsetRX = 2f * outerRadiusX;
        offsetRY = 2f * outerRadiusY;

        //draw top line
        roundedRect.moveTo(right, y + outerRadiusY);
        // A quadratic curve whose control point sits at the box corner stands in for the rounded
        // corner.
        if (tr) {
            roundedRect.rQuadTo(0, -outerRadiusY, -outerRadiusX, -outerRadiusY);
        } else {
            roundedRect.rLineTo(0, -outerRadiusY);
            roundedRect.rLineTo(-outerRadiusX, 0);
        }
        // The straight part of an edge is its length minus both corner radii. For example, 100 -
        // 2*30 = 40.
        roundedRect.rLineTo(-(boxWidth - offsetRX), 0);

        //draw left line
        if (tl) {
            roundedRect.rQuadTo(-outerRadiusX, 0, -outerRadiusX, outerRadiusY);
        } else {
            roundedRect.rLineTo(-outerRadiusX, 0);
            roundedRect.rLineTo(0, outerRadiusY);
        }
        roundedRect.rLineTo(0, boxHeight - offsetRY);

        //draw bottom line
        if (bl) {
            roundedRect.rQuadTo(0, outerRadiusY, outerRadiusX, outerRadiusY);
        } else {
            roundedRect.rLineTo(0, outerRadiusY);
            roundedRect.rLineTo(outerRadiusX, 0);
        }
        roundedRect.rLineTo(boxWidth - offsetRX, 0);

        //draw right line
        if (br) {
            roundedRect.rQuadTo(outerRadiusX, 0, outerRadiusX, -outerRadiusY);
        } else {
            roundedRect.rLineTo(outerRadiusX, 0);
            roundedRect.rLineTo(0, -outerRadiusY);
        }
        roundedRect.rLineTo(0, -(boxHeight - offsetRY));

        roundedRect.close();

        return roundedRect;
    }
}
