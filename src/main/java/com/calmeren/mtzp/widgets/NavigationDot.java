/*
 * Draws count circles of a fixed radius and gap in one row centered in the view, the one at
 * selectedIndex in the selected color. onMeasure asks for exactly the row's width plus padding and
 * one dot's height plus padding.
 */
package com.calmeren.mtzp.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calmeren.mtzp.R;

/** A row of dots (count from the dotCount attribute) with the selected one highlighted. */
public class NavigationDot extends View {
    private static final int NORMAL_COLOR = 0x80FFFFFF;
    private static final int SELECTED_COLOR = 0xFFFF8C1A;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius;
    private final int gap;
    private final int count;
    private int selectedIndex;

    public NavigationDot(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavigationDot);
        // Defaults to 0 when the attribute is absent, which draws nothing and measures only the
        // padding.
        count = a.getInt(R.styleable.NavigationDot_dotCount, 0);
        a.recycle();
        float density = getResources().getDisplayMetrics().density;
        // 4 dp radius and 10 dp gap, rounded to pixels; at density 2.0, for example, the radius is
        // 8 px and the gap 20 px.
        radius = (int) (4 * density + 0.5f);
        gap = (int) (10 * density + 0.5f);
    }

    /**
     * Any int is accepted; an index outside 0..count-1 highlights no dot.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, 3 dots at density 2 give 3*16 + 2*20 = 88 px wide and 16 px tall, each plus
        // padding.
        int width = count * 2 * radius + Math.max(count - 1, 0) * gap + getPaddingLeft() + getPaddingRight();
        int height = 2 * radius + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centers the row in the whole view width; width 100 with the 88 px row gives left 6.
        int left = (getWidth() - (count * 2 * radius + Math.max(count - 1, 0) * gap)) / 2;
        int cy = getHeight() / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selectedIndex ? SELECTED_COLOR : NORMAL_COLOR);
            // Dot i's center x is left + radius + i*(2*radius+gap), so centers are one diameter
            // plus one gap apart.
            canvas.drawCircle(left + radius + i * (2 * radius + gap), cy, radius, paint);
        }
    }
}
