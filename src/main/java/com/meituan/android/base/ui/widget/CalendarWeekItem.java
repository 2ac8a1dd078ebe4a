/*
 * Draws one weekday name centred on a light gray cell, taken from the week_name string array at
 * the index given to the constructor or to setData.
 */
package com.meituan.android.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.base.ui.R;

public class CalendarWeekItem extends View {
    // 星期的索引，对应week_name数组中的位置
    private int weekDay;

    private Paint textPaint = new Paint();

    private RectF rect = new RectF();

    public CalendarWeekItem(Context context, int width, int height, int dayOfWeek) {
        super(context);
        this.weekDay = dayOfWeek;
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawColor(Color.parseColor("#f2f2f2"));
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        rect.set(0, 0, getWidth(), getHeight());
        textPaint.setColor(getResources().getColor(R.color.black2));
        textPaint.setTypeface(null);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, CalendarWeekItem.this
                .getResources().getDisplayMetrics()));
        String[] weekNameList = CalendarWeekItem.this.getResources().getStringArray(R.array.week_name);
        String weekDayString = weekNameList[this.weekDay];
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // Centres the font's top-to-bottom box vertically. With a height of 90, top -30 and bottom
        // 8: (90 - 8 - 30) / 2 = 26, the baseline is 26 + 30 = 56, and the glyph box spans 26 to
        // 64.
        float baseline = rect.top + (rect.bottom - rect.top - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(weekDayString, rect.centerX(), baseline, textPaint);
    }

    public void setData(int weekDay) {
        // The new index shows only at the next draw, because nothing here asks for a redraw.
        this.weekDay = weekDay;
    }
}
