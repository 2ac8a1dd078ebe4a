/*
 * Reshapes a bitmap into a same-size copy whose chosen corners are rounded, by painting the source
 * through a BitmapShader onto a new ARGB_8888 canvas. transformBitmap sets up the canvas and the
 * shader paint. drawCorners then picks a shape from the stored CornerType and fills it with
 * quarter-circle wedges for the rounded corners and rectangles for everything else. All geometry
 * comes from the radius, diameter and margin fixed at construction, and the shape is inset by
 * margin on every side. Only the ALL case and the default case can add a stroked gray outline, and
 * only when borderEnabled is true.
 */
package com.meituan.android.base.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.meituan.android.base.BaseConfig;
import com.squareup.picasso.BitmapTransformation;

/**
 * Transform a rectangle bitmap into a round bitmap
 */
public class RoundedTransformation extends BitmapTransformation {

    /**
     * Each constant names the corners to round. A single corner name rounds just that corner,
     * TOP/BOTTOM/LEFT/RIGHT round both corners on that side, OTHER_x rounds every corner except x,
     * and DIAGONAL_FROM_x rounds x and the opposite corner.
     */
    public enum CornerType {
        ALL, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, TOP, BOTTOM, LEFT, RIGHT,
        OTHER_TOP_LEFT, OTHER_TOP_RIGHT, OTHER_BOTTOM_LEFT, OTHER_BOTTOM_RIGHT,
        DIAGONAL_FROM_TOP_LEFT, DIAGONAL_FROM_TOP_RIGHT
    }

    // radius is corner radii
    private int radius;
    /**
     * Side length of the square that bounds each corner wedge, so every arc has exactly radius.
     */
    private int diameter;
    // the position to start the drawRect
    private int margin;

    /**
     * Must be non-null, because both the switch in drawCorners and getKey dereference it.
     */
    private CornerType cornerType;
    /**
     * Gates the outline drawn by drawBorder; it starts false.
     */
    private boolean borderEnabled;

    /**
     * 自定义圆角
     */
    public RoundedTransformation(Context context, final int radius, final int margin, CornerType cornerType) {
        super(context);
        this.radius = radius;
        // Computed once here and radius is never reassigned, so the two stay consistent; for
        // example, radius 10 gives diameter 20.
        this.diameter = this.radius * 2;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    /**
     * The output has the source's exact width and height. The shader maps source pixels 1:1 from
     * the canvas origin, so the margin band is left undrawn rather than shrinking the image.
     */
    @Override
    public Bitmap transformBitmap(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();

        // Tries the superclass's createBitmap first and allocates directly only if that returns
        // null. A bitmap from Bitmap.createBitmap starts fully transparent, so everything outside
        // the drawn shape stays see-through.
        Bitmap result = createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Because canvas and source are the same size, every drawn pixel samples the source at the
        // same coordinates, and CLAMP only affects positions outside the source. Anti-aliasing
        // softens the curved wedge edges.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // This is the only drawing into result; each fill below reuses this one shader paint.
        drawCorners(canvas, paint, width, height);

        return result;
    }

    /**
     * The key lists radius, margin, diameter and corner type, so instances that agree on these
     * values produce identical strings.
     */
    @Override
    public String getKey() {
        return "RoundedTransformation(radius=" + radius +
                ", margin=" + margin +
                ", diameter=" + diameter +
                ", cornerType=" + cornerType.name() +
                ")";
    }

    /**
     * Receives the full bitmap size, not the inset right/bottom, and subtracts margin itself.
     */
    private void drawBorder(Canvas canvas, float width, float height) {
        if (borderEnabled) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            float borderWidth = BaseConfig.density * 0.3f;
            paint.setStrokeWidth(borderWidth);
            paint.setColor(Color.parseColor("#C9C9C9"));
            // A stroke straddles its path, so insetting by half the stroke width keeps the whole
            // line inside the margin rectangle. For example, density 2 gives a 0.6 stroke, and the
            // path starts at margin + 0.3.
            float left = margin + borderWidth / 2;
            float top = margin + borderWidth / 2;
            canvas.drawRoundRect(new RectF(left, top, width - margin - borderWidth / 2, height -
                            margin - borderWidth / 2),
                    radius, radius, paint);
        }
    }

    /**
     * right and bottom are the inset far edges, and every helper draws only inside (margin,
     * margin)-(right, bottom). For example, a 200x100 source with margin 4 gives right 196 and
     * bottom 96.
     */
    private void drawCorners(Canvas canvas, Paint paint, float width, float height) {
        float right = width - margin;
        float bottom = height - margin;

        // A null cornerType makes this switch throw NullPointerException.
        switch (cornerType) {
            case ALL:
                canvas.drawRoundRect(new RectF(margin, margin, right, bottom), radius, radius, paint);
                // Drawn after the fill, so the outline sits on top of the image edge.
                drawBorder(canvas, width, height);
                break;
            case TOP_LEFT:
                drawTopLeftCorner(canvas, paint, right, bottom);
                break;
            case TOP_RIGHT:
                drawTopRightCorner(canvas, paint, right, bottom);
                break;
            case BOTTOM_LEFT:
                drawBottomLeftCorner(canvas, paint, right, bottom);
                break;
            case BOTTOM_RIGHT:
                drawBottomRightCorner(canvas, paint, right, bottom);
                break;
            case TOP:
                drawTop(canvas, paint, right, bottom);
                break;
            case BOTTOM:
                drawBottom(canvas, paint, right, bottom);
                break;
            case LEFT:
                drawLeft(canvas, paint, right, bottom);
                break;
            case RIGHT:
                drawRight(canvas, paint, right, bottom);
                break;
            case OTHER_TOP_LEFT:
                drawOtherTopLeft(canvas, paint, right, bottom);
                break;
            case OTHER_TOP_RIGHT:
                drawOtherTopRight(canvas, paint, right, bottom);
                break;
            case OTHER_BOTTOM_LEFT:
                drawOtherBottomLeft(canvas, paint, right, bottom);
                break;
            case OTHER_BOTTOM_RIGHT:
                drawOtherBottomRight(canvas, paint, right, bottom);
                break;
            case DIAGONAL_FROM_TOP_LEFT:
                drawDiagonalFromTopLeft(canvas, paint, right, bottom);
                break;
            case DIAGONAL_FROM_TOP_RIGHT:
                drawDiagonalFromTopRight(canvas, paint, right, bottom);
                break;
            // Every constant has its own case, so this branch runs only for a constant without
            // one, and it renders exactly like ALL.
            default:
                canvas.drawRoundRect(new RectF(margin, margin, right, bottom), radius, radius,
                        paint);
                drawBorder(canvas, width, height);
                break;
        }
    }

    /**
     * drawArc with useCenter true fills a pie wedge. Android angles start at 3 o'clock and run
     * clockwise, so start 180 with sweep 90 covers the top-left quarter. With margin 4 and radius
     * 10, the wedge sits in (4,4)-(24,24) around center (14,14). The left strip below the wedge
     * and the full-height block to its right fill the rest, leaving the other three corners
     * square.
     */
    private void drawTopLeftCorner(Canvas canvas, Paint paint, float right, float bottom) {
        canvas.drawArc(new RectF(margin, margin, margin + diameter, margin + diameter),
                180, 90, true, paint);
        canvas.drawRect(new RectF(margin, margin + radius, margin + radius, bottom), paint);
        canvas.drawRect(new RectF(margin + radius, margin, right, bottom), paint);
    }

    /**
     * Wedge 270..360 rounds the top-right corner. The block left of right - radius and the strip
     * under the wedge's center fill the rest.
     */
    private void drawTopRightCorner(Canvas canvas, Paint paint, float right, float bottom) {
        canvas.drawArc(new RectF(right - diameter, margin, right, margin + diameter),
                270, 90, true, paint);
        canvas.drawRect(new RectF(margin, margin, right - radius, bottom), paint);
        canvas.drawRect(new RectF(right - radius, margin + radius, right, bottom), paint);
    }

    /**
     * Wedge 90..180 rounds the bottom-left corner. The strip above it and the block from margin +
     * radius rightward complete the shape.
     */
    private void drawBottomLeftCorner(Canvas canvas, Paint paint, float right, float bottom) {
        canvas.drawArc(new RectF(margin, bottom - diameter, margin + diameter, bottom),
                90, 90, true, paint);
        canvas.drawRect(new RectF(margin, margin, margin + diameter, bottom - radius), paint);
        canvas.drawRect(new RectF(margin + radius, margin, right, bottom), paint);
    }

    /**
     * Wedge 0..90 rounds the bottom-right corner. The block to its left and the strip above its
     * center fill the rest.
     */
    private void drawBottomRightCorner(Canvas canvas, Paint paint, float right, float bottom) {
        canvas.drawArc(new RectF(right - diameter, bottom - diameter, right, bottom),
                0, 90, true, paint);
        canvas.drawRect(new RectF(margin, margin, right - radius, bottom), paint);
        canvas.drawRect(new RectF(right - radius, margin, right, bottom - radius), paint);
    }

    /**
     * Both top wedges are drawn first. A full-height column between their centers and a full-width
     * band below the centers then cover all remaining area, so the bottom corners stay square.
     */
    private void drawTop(Canvas canvas, Paint paint, float right, float bottom) {
        canvas.drawArc(new RectF(margin, margin, margin + diameter, margin + diameter),
                180, 90, true, paint);
        canvas.drawArc(new RectF(right - diameter, margin, right, margin + diameter),
                270, 90, true, paint);
        canvas.drawRect(new RectF(margin + radius, margin, right - radius, bottom), paint);
        canvas.drawRect(new RectF(margin, margin + radius, right, bottom), paint);
    }

    /**
     * Bottom wedges 90..180 and 0..90, plus a full-width band above their centers and a strip
     * between them along the bottom edge.
     */
    private void drawBottom(Canvas canvas, Paint paint, float right, float bottom) {
        canvas.drawArc(new RectF(margin, bottom - diameter, margin + diameter, bottom),
                90, 90, true, paint);
        canvas.drawArc(new RectF(right - diameter, bottom - diameter, right, bottom),
                0, 90, true, paint);
        canvas.drawRect(new RectF(margin, margin, right, bottom - radius), paint);
        canvas.drawRect(new RectF(margin + radius, bottom - radius, right - radius, bottom),
                paint);
    }

    /**
     * Left wedges top and bottom, plus a strip between their centers and a full-height block
     * starting at margin + radius.
     */
    private void drawLeft(Canvas canvas, Paint paint, float right, float bottom) {
        canvas.drawArc(new RectF(margin, margin, margin + diameter, margin + diameter),
                180, 90, true, paint);
        canvas.drawArc(new RectF(margin, bottom - diameter, margin + diameter, bottom),
                90, 90, true, paint);
        canvas.drawRect(new RectF(margin, margin + radius, margin + radius,
                bottom - radius), paint);
        canvas.drawRect(new RectF(margin + radius, margin, right, bottom), paint);
    }

    /**
     * Right wedges top and bottom, plus a full-height block left of right - radius and a strip
     * between the wedge centers.
     */
    private void drawRight(Canvas canvas, Paint paint, float right, float bottom) {
        canvas.drawArc(new RectF(right - diameter, margin, right, margin + diameter),
                270, 90, true, paint);
        canvas.drawArc(new RectF(right - diameter, bottom - diameter, right, bottom),
                0, 90, true, paint);
        canvas.drawRect(new RectF(margin, margin, right - radius, bottom), paint);
        canvas.drawRect(new RectF(right - radius, margin + radius, right, bottom - radius),
                paint);
    }

    /**
     * Three wedges round every corner but the top-left. The first rectangle starts at (margin,
     * margin), which leaves that corner square, and the other two rectangles fill the gaps between
     * wedges.
     */
    private void drawOtherTopLeft(Canvas canvas, Paint paint, float right, float bottom) {
        canvas.drawArc(new RectF(right - diameter, margin, right, margin + diameter),
                270, 90, true, paint);
        canvas.drawArc(new RectF(margin, bottom - diameter, margin + diameter, bottom),
                90, 90, true, paint);
        canvas.drawArc(new RectF(right - diameter, bottom - diameter, right, bottom),
                0, 90, true, paint);
        canvas.drawRect(new RectF(margin, margin, right - radius, bottom - radius),
                paint);
        canvas.drawRect(new RectF(right - radius, margin + radius, right, bottom - radius),
                paint);
        canvas.drawRect(new RectF(margin + radius, bottom - radius, right - radius, bottom),
                paint);
    }

    /**
     * Wedges at top-left, bottom-left and bottom-right. The first rectangle reaches (right,
     * margin), which keeps the top-right corner square.
     */
    private void drawOtherTopRight(Canvas canvas, Paint paint, float right, float bottom) {
        canvas.drawArc(new RectF(margin, margin, margin + diameter, margin + diameter),
                180, 90, true, paint);
        canvas.drawArc(new RectF(margin, bottom - diameter, margin + diameter, bottom),
                90, 90, true, paint);
        canvas.drawArc(new RectF(right - diameter, bottom - diameter, right, bottom),
                0, 90, true, paint);
        canvas.drawRect(new RectF(margin + radius, margin, right, bottom - radius), paint);
        canvas.drawRect(new RectF(margin, margin + radius, margin + radius, bottom - radius),
                paint);
        canvas.drawRect(new RectF(margin + radius, bottom - radius, right - radius, bottom),
                paint);
    }

    /**
     * Wedges at top-left, top-right and bottom-right. The first rectangle reaches (margin,
     * bottom), which keeps the bottom-left corner square.
     */
    private void drawOtherBottomLeft(Canvas canvas, Paint paint, float right, float bottom) {
        canvas.drawArc(new RectF(margin, margin, margin + diameter, margin + diameter),
                180, 90, true, paint);
        canvas.drawArc(new RectF(right - diameter, margin, right, margin + diameter),
                270, 90, true, paint);
        canvas.drawArc(new RectF(right - diameter, bottom - diameter, right, bottom),
                0, 90, true, paint);
        canvas.drawRect(new RectF(margin, margin + radius, right - radius, bottom), paint);
        canvas.drawRect(new RectF(margin + radius, margin, right - radius, margin + radius),
                paint);
        canvas.drawRect(new RectF(right - radius, margin + radius, right, bottom - radius),
                paint);
    }

    /**
     * Wedges at top-left, top-right and bottom-left. The first rectangle reaches (right, bottom),
     * which keeps the bottom-right corner square.
     */
    private void drawOtherBottomRight(Canvas canvas, Paint paint, float right, float bottom) {
        canvas.drawArc(new RectF(margin, margin, margin + diameter, margin + diameter),
                180, 90, true, paint);
        canvas.drawArc(new RectF(right - diameter, margin, right, margin + diameter),
                270, 90, true, paint);
        canvas.drawArc(new RectF(margin, bottom - diameter, margin + diameter, bottom),
                90, 90, true, paint);
        canvas.drawRect(new RectF(margin + radius, margin + radius, right, bottom), paint);
        canvas.drawRect(new RectF(margin, margin + radius, margin + radius, bottom - radius),
                paint);
        canvas.drawRect(new RectF(margin + radius, margin, right - radius, margin + radius),
                paint);
    }

    /**
     * Only the top-left and bottom-right are wedges. The rectangles reach (right, margin) and
     * (margin, bottom), so those two corners stay square.
     */
    private void drawDiagonalFromTopLeft(Canvas canvas, Paint paint, float right, float bottom) {
        canvas.drawArc(new RectF(margin, margin, margin + diameter, margin + diameter),
                180, 90, true, paint);
        canvas.drawArc(new RectF(right - diameter, bottom - diameter, right, bottom),
                0, 90, true, paint);
        canvas.drawRect(new RectF(margin, margin + radius, right - radius, bottom), paint);
        canvas.drawRect(new RectF(margin + radius, margin, right, margin + radius), paint);
        canvas.drawRect(new RectF(right - radius, margin + radius, right, bottom - radius),
                paint);
    }

    /**
     * Only the top-right and bottom-left are wedges. The rectangles reach (margin, margin) and
     * (right, bottom), so those two corners stay square.
     */
    private void drawDiagonalFromTopRight(Canvas canvas, Paint paint, float right, float bottom) {
        canvas.drawArc(new RectF(right - diameter, margin, right, margin + diameter),
                270, 90, true, paint);
        canvas.drawArc(new RectF(margin, bottom - diameter, margin + diameter, bottom),
                90, 90, true, paint);
        canvas.drawRect(new RectF(margin, margin, right - radius, bottom - radius), paint);
        canvas.drawRect(new RectF(margin + radius, bottom - radius, right, bottom), paint);
        canvas.drawRect(new RectF(right - radius, margin + radius, right, bottom - radius),
                paint);
    }
}
