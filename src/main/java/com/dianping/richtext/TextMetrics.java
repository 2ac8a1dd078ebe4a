package com.dianping.richtext;

import android.graphics.Paint;

/**
 * The font metrics of the text being laid out, read by inline image spans to sit on its baseline.
 */
public class TextMetrics {
    public static float textHeight = 1;
    public static float textDescent = 0;

    static void update(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float height = fm.descent - fm.ascent;
        if (height > 0) {
            textHeight = height;
            textDescent = fm.descent;
        }
    }
}
