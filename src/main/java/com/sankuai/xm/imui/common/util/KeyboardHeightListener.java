/*
 * Watches the global layouts of an activity's window to detect the soft keyboard, taking its
 * height as the screen height minus the bottom of the visible frame. On each change it can shrink
 * the content view to sit above the keyboard, or give it back its original height when the
 * keyboard closes. When saving is on, it also stores the height in BaseManager so the next
 * instance starts with it. release must be called to unregister the listener.
 */
package com.sankuai.xm.imui.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.sankuai.xm.base.BaseManager;

/**
 * 监听软键盘高度变化，在 resize 模式下调整内容区高度，并保存软键盘高度
 */
public class KeyboardHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final String KEYBOARD_HEIGHT = "xm_sdk_keyboard_height";
    private Activity activity;
    private int screenHeight = 0;//屏幕高度
    private boolean resizeEnabled;
    private View contentView;
    private ViewGroup.LayoutParams contentParams;
    private int originalHeight;
    /**
     * Height seen on the previous layout, starting at 0, so layouts while the keyboard stays
     * hidden do nothing.
     */
    private int lastKeyboardHeight;
    /**
     * Last saved height, loaded at construction; it changes only while saveKeyboardHeight is true.
     */
    private int keyboardHeight;
    private boolean saveKeyboardHeight;

    public KeyboardHeightListener(Activity context) {
        activity = context;
        // With a null activity nothing is registered and the layout fields stay unset, so only the
        // stored height is usable.
        if (activity != null) {
            //监听键盘弹出
            activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
            //判断页面是否需要调整内容区高度
            resizeEnabled = DisplayUtils.isResizeEnabled(activity);
            screenHeight = DisplayUtils.getScreenHeight(activity);
            contentView = activity.findViewById(android.R.id.content);
            contentParams = contentView.getLayoutParams();
            originalHeight = contentParams.height;
        }
        keyboardHeight = BaseManager.getInstance().getInt(KEYBOARD_HEIGHT, 0);
    }

    public void release() {
        if (activity != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        activity = null;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public void setSaveKeyboardHeight(boolean saveKeyboardHeight) {
        this.saveKeyboardHeight = saveKeyboardHeight;
    }

    /**
     * 调整页面高度至键盘上方
     */
    public void adjustContentHeight() {
        if (contentParams != null && resizeEnabled) {
            // Uses the remembered height rather than a measured one, so it can run before any
            // layout has reported the keyboard.
            contentParams.height = screenHeight - keyboardHeight;
            contentView.requestLayout();
        }
    }

    @Override
    public void onGlobalLayout() {
        int tempKeyboardHeight = computeKeyboardHeight();
        if (tempKeyboardHeight != lastKeyboardHeight) {
            lastKeyboardHeight = tempKeyboardHeight;
            if (resizeEnabled) {
                // Example: a screen of 1920 with a visible bottom of 1100 gives a keyboard of 820
                // and a content height of 1100. When the keyboard closes the bottom returns to
                // 1920, which gives 0 and the original height.
                int onKeyboardHeight = tempKeyboardHeight > 0 ? (screenHeight - tempKeyboardHeight) : originalHeight;
                if (contentParams.height != onKeyboardHeight) {
                    contentParams.height = onKeyboardHeight;
                    contentView.requestLayout();
                }
            }

            if (saveKeyboardHeight && tempKeyboardHeight > 0) {
                keyboardHeight = tempKeyboardHeight;
                BaseManager.getInstance().edit().putInt(KEYBOARD_HEIGHT, tempKeyboardHeight).apply();
            }
        }
    }

    /**
     * 计算键盘的高度
     */
    private int computeKeyboardHeight() {
        Rect r = new Rect();
        //获取屏幕的可视区大小
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // The result is positive only when the visible frame ends above the stored screen height.
        return screenHeight - r.bottom;
    }
}
