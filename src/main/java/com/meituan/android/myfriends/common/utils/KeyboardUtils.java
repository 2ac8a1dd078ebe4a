package com.meituan.android.myfriends.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

/**
 * Helper class providing methods useful for working with the keyboard.
 */
public class KeyboardUtils {

    /**
     * Hide the keyboard if it is shown.
     * @param view any {@code View}
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Focus the view and show the keyboard after 300ms.
     * @param view the view to focus
     */
    public static void showKeyboardDelayed(View view) {
        // The handler holds the view weakly, so a pending focus message does not keep a destroyed
        // view alive.
        final FocusHandler handler = new FocusHandler(view);
        // Must be called on a thread with a Looper, because the Handler binds to the calling
        // thread's looper.
        handler.sendEmptyMessageDelayed(FocusHandler.FOCUS, 300);
    }

    private static class FocusHandler extends Handler {
        private static final int FOCUS = 1;

        private final WeakReference<View> viewRef;

        FocusHandler(View view) {
            viewRef = new WeakReference<View>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FOCUS:
                    // The view may have been collected during the 300 ms delay; in that case
                    // nothing happens.
                    if (viewRef.get() != null){
                        viewRef.get().requestFocus();
                        InputMethodManager imm = (InputMethodManager) viewRef.get()
                                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
