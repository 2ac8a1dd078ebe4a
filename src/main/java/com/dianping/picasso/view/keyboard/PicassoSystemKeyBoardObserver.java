package com.dianping.picasso.view.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class PicassoSystemKeyBoardObserver {

    /**
     * Watches an activity's window: the part of the screen its visible frame loses at the bottom
     * is the keyboard.
     */
    public static class KeyboardObserver implements ViewTreeObserver.OnGlobalLayoutListener {
        private final View root;

        public KeyboardObserver(Activity activity) {
            root = activity.getWindow().getDecorView();
            root.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int hidden = root.getRootView().getHeight() - visible.bottom;
            // a few px are bars, not a keyboard
            PicassoKeyboardCenter.keyboardChanged(hidden > root.getRootView().getHeight() / 5 ? hidden : 0);
        }

        public void close() {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
