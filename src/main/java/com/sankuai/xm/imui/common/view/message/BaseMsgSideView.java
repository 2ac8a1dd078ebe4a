/*
 * Base for the small status views placed beside a chat message. It keeps the current
 * SessionMessageItem for subclasses to read through getMessage, gives empty defaults for the
 * change and receipt callbacks, and, under wrap_content, caps its own measured size to its largest
 * visible child. Subclasses store the message via setMessage before their update methods read it.
 */
package com.sankuai.xm.imui.common.view.message;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.sankuai.xm.imui.session.entity.SessionMessageItem;

public abstract class BaseMsgSideView extends RelativeLayout implements MsgSideView {
    protected SessionMessageItem message;

    public BaseMsgSideView(Context context) {
        this(context, null);
    }

    public BaseMsgSideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseMsgSideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected SessionMessageItem getMessage() {
        return message;
    }

    /**
     * When either dimension is wrap_content, each non-GONE child is measured with the parent's
     * width spec and an unspecified height, and the largest width and height become AT_MOST
     * limits. For example, children of 40x20 and 30x50 give width AT_MOST 40 and height AT_MOST
     * 50. Layout params must already be set, or the first check throws.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // with wrap_content, limit the size to the largest visible child
        if (getLayoutParams().width == LayoutParams.WRAP_CONTENT || getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            int maxWidth = 0;
            int maxHeight = 0;
            final int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int tempHeight = child.getMeasuredHeight();
                if (tempHeight > maxHeight) {
                    maxHeight = tempHeight;
                }

                int tempWidth = child.getMeasuredWidth();
                if (tempWidth > maxWidth) {
                    maxWidth = tempWidth;
                }
            }
            if (getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
            }
            if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Marked CallSuper because getMessage, used by the subclasses' update methods, returns only
     * what this stores.
     */
    @Override
    @CallSuper
    public void setMessage(SessionMessageItem message) {
        this.message = message;
    }

    @Override
    public void onMessageChanged(SessionMessageItem message) {
    }

    @Override
    public void updateReceipt(SessionMessageItem message) {
    }
}
