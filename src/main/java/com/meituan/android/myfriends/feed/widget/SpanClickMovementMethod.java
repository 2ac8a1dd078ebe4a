/*
 * Movement method that makes ClickableSpans in a TextView respond to taps, shared through one
 * lazily created instance.
 */
package com.meituan.android.myfriends.feed.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/*
* 点击事件
* */
class SpanClickMovementMethod extends BaseMovementMethod {
    private static SpanClickMovementMethod instance;

    /**
     * getInstance
     *
     * @return SpanClickMovementMethod
     */
    public static SpanClickMovementMethod getInstance() {
        if (instance == null) {
            instance = new SpanClickMovementMethod();
        }
        return instance;
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        // Drops any selection, so the text starts with no highlighted range.
        Selection.removeSelection(text);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Shifts touch coordinates into layout space. For example, x=50 with 10px of left
            // padding and no scroll looks up the offset at x=40.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // The spans that cover the touched character offset.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length > 0) {
                // DOWN is consumed so that the matching UP arrives here, and only UP fires the
                // first span's onClick. Touches away from a span return false, leaving them to the
                // TextView.
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                }
                return true;
            }
        }
        return false;
    }
}
