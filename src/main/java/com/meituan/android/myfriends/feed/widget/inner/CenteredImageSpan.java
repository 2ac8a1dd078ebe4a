/*
 * Draws an image span so the drawable sits vertically centred in its line. The size pass reshapes
 * the line's font metrics around the drawable's height. The draw pass then translates the canvas
 * so the drawable's bounds land midway between the line's top and bottom. The drawable needs its
 * bounds set before layout, because both passes read them.
 */
package com.meituan.android.myfriends.feed.widget.inner;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public final class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    /**
     * Sets ascent/top and descent/bottom so the line is as tall as the drawable, offset by a
     * quarter of the font height. For example, font top -20, bottom 5 and a 40px drawable give
     * fontHeight 25, ascent -(20+6) = -26 and descent 20-6 = 14, a 40px span. The width returned
     * is the bounds' right edge.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            int fontHeight = fontMetricsInt.bottom - fontMetricsInt.top;
            int drHeight = rect.bottom - rect.top;
            int centerY = (drHeight / 2) - (fontHeight / 4);
            int ascent = -((drHeight / 2) + (fontHeight / 4));
            fm.ascent = ascent;
            fm.top = ascent;
            fm.bottom = centerY;
            fm.descent = centerY;
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        // With top 0, bottom 60 and bounds bottom 40, y is (60-40)/2+0 = 10, leaving 10px above
        // and below. save/restore keeps the translation from reaching later drawing.
        canvas.translate(x, ((bottom - top) - drawable.getBounds().bottom) / 2 + top);
        drawable.draw(canvas);
        canvas.restore();
    }
}
