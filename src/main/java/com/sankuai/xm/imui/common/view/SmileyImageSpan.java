/*
 * Image span for inline emoticons that keeps the line's text metrics and places the drawable
 * either centred on the text or resting on its descent line.
 */
package com.sankuai.xm.imui.common.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.sankuai.xm.imui.common.util.ErrorReporter;

public class SmileyImageSpan extends ImageSpan {

    public SmileyImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            canvas.save();
            int transY;
            Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
            // 2 is DynamicDrawableSpan.ALIGN_CENTER. With y 100, ascent -30 and descent 8,
            // fontHeight is 38 and the text middle is 108 - 19 = 89, so a 40 pixel drawable starts
            // at 89 - 20 = 69.
            if(getVerticalAlignment() == 2) {

                // 居中对齐：
                // 根据字体距离底部的y值---> metricsInt.descent
                // 计算基线的位置 = 底部y - 字符的一半高度
                // 计算transY = 基线位置(baseLinePos) - 图片的一半高度

                int fontHeight = metricsInt.descent - metricsInt.ascent;
                int baseLinePos = (y + metricsInt.descent) - fontHeight / 2;
                int drawableHeight = drawable.getBounds().bottom - drawable.getBounds().top;
                transY = baseLinePos - drawableHeight / 2;
            } else {
                // Puts the drawable's bottom on the text's descent line; the clamp keeps a
                // drawable taller than that distance from starting above y 0.
                transY = (y + metricsInt.descent) - drawable.getBounds().bottom;
                // 处理Drawable图片高度大于字号高度的情况
                if (transY < 0) {
                    transY = 0;
                }
            }
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        if (null == drawable) {
            return 0;
        }
        Rect rect = drawable.getBounds();

        Paint.FontMetricsInt metricsInt = new Paint.FontMetricsInt();
        paint.getFontMetricsInt(metricsInt);
        // Copying the paint's own metrics means the span never changes the line height, whatever
        // the drawable's size.
        if (fm != null) {
            fm.ascent = metricsInt.ascent;
            fm.descent = metricsInt.descent;
            fm.top = metricsInt.top;
            fm.bottom = metricsInt.bottom;
        }

        int size = rect.right;
        // A drawable without bounds gets square bounds the size of the font height, so later draw
        // and size calls use that size.
        if (size <= 0) {
            size = Math.abs(metricsInt.descent - metricsInt.ascent);
            ErrorReporter.report("SmileyImageSpan.getSize size=%d", size);
            drawable.setBounds(0, 0, size, size);
        }
        return size;
    }
}
