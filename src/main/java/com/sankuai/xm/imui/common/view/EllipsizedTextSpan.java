package com.sankuai.xm.imui.common.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.style.ReplacementSpan;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws its own string in place of the characters it covers, on one line, cut and ended with an
 * ellipsis when wider than maxWidth.
 */
public class EllipsizedTextSpan extends ReplacementSpan {
    private Map<String, Object> extras = new HashMap<>();

    private String text;

    private int textColor = Color.BLACK;

    private float textWidth;

    private int maxWidth = 0;
    private String ellipsis = "... ";

    public EllipsizedTextSpan(String txt) {
        this.text = txt;
    }

    @Override
    public void draw(@NonNull Canvas canvas,
                     CharSequence text,
                     int start,
                     int end,
                     float x,
                     int top,
                     int y,
                     int bottom,
                     Paint paint) {


        canvas.save();
        paint.setColor(getTextColor());


        // textWidth is only set in getSize, so this relies on getSize having run first; until then
        // it is 0 and the full text is drawn.
        if ((maxWidth > 0) && (maxWidth < textWidth)) {
            float ellipsisWidth = paint.measureText(ellipsis);
            // Counts the characters that fit in the width left after the ellipsis, e.g. maxWidth
            // 100 and ellipsis 12 px leave 88 px for text.
            int count = paint.breakText(this.text, 0, this.text.length(), true, maxWidth - ellipsisWidth, null);
            canvas.drawText(this.text.substring(0, count) + ellipsis, x, y, paint);
        } else {
            canvas.drawText(this.text, x, y, paint);
        }
        canvas.restore();
    }

    @Override
    public int getSize(@NonNull Paint paint,
                       CharSequence text,
                       int start,
                       int end,
                       Paint.FontMetricsInt fm) {

        // FontMetrics describes the font rendering metrics, so all the return values
        // are measured from the baseline, which is at 0.0. Descent is positive (downwards),
        // and ascent is negative (upwards).
        // Top < 0 is the recommended distance above the baseline for singled-spaced text.
        // Ascent < 0 is the recommended distance above the baseline for the tallest glyph in the font at
        // the given text size.
        // Descent > 0 is the recommended distance below the baseline for singled-spaced text.
        // Bottom > 0 is the recommended distance from the baseline for the lowest glyph in the font
        // at the given text size.

        // Font Metrics
        if (fm != null) {
            Rect bounds = new Rect();
            paint.getTextBounds(this.text, 0, this.text.length(), bounds);

            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            int originalHeight = metrics.bottom - metrics.top;

            int h = bounds.height();
            int extend = 4;
            // The line box height comes out as the text's bounds height, with the baseline
            // originalHeight/4 below its centre. For example, h 20 and originalHeight 40 give
            // ascent -20 and descent 0.
            int newBottom = h / 2 - originalHeight / extend;
            int newTop = h / 2 + originalHeight / extend;
            fm.ascent = -newTop;
            fm.top = -newTop;
            fm.bottom = newBottom;
            fm.descent = newBottom;
        }

        // Measure Text Width

        //max width
        textWidth = paint.measureText(this.text);

        // A capped span reserves exactly maxWidth; a value of 0 or less means no cap.
        if ((maxWidth > 0) && (maxWidth < textWidth)) {
            return maxWidth;
        } else {
            return (int) textWidth;
        }
    }

    public String getText() {
        return text;
    }

    /**
     * Unchecked cast; a stored value of another type fails only where the caller assigns it.
     */
    public <T> T getExtra(String key) {
        return (T) extras.get(key);
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Takes effect at the next getSize and draw.
     */
    public void setMaxWidth(int width) {
        maxWidth = width;
    }
}
