/*
 * Detects the soft keyboard by checking the decor view's visible frame height on every global
 * layout pass. The first nonzero height becomes the baseline. A later drop of more than 200 px
 * reports the keyboard shown and a later rise of more than 200 px reports it hidden, each with the
 * difference, and only then does the baseline move. The listener is set through
 * setKeyboardListener.
 */
package com.dianping.mtcontent;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘监听
 */

public class KeyboardDetector {

    /**
     * Zero means no baseline has been recorded yet.
     */
    private int lastVisibleHeight;
    private KeyboardListener listener;
    private View rootView;

    public KeyboardDetector(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        ViewTreeObserver observer = rootView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                final int visibleHeight = r.height();

                if (lastVisibleHeight == 0) {
                    lastVisibleHeight = visibleHeight;
                } else {
                    if (lastVisibleHeight != visibleHeight) {
                        int heightDiff = lastVisibleHeight - visibleHeight;
                        // Example: baseline 1800 and a new height of 1100 give 700, so
                        // onKeyboardShown(700) fires. A change of 150 either way is ignored and
                        // the baseline stays put.
                        if (heightDiff > 200) {
                            if (listener != null) {
                                listener.onKeyboardShown(heightDiff);
                            }
                            lastVisibleHeight = visibleHeight;
                        } else {
                            heightDiff = visibleHeight - lastVisibleHeight;
                            if (heightDiff > 200) {
                                if (listener != null) {
                                    listener.onKeyboardHidden(heightDiff);
                                }
                                lastVisibleHeight = visibleHeight;
                            }
                        }
                    }
                }
            }
        });
    }

    public interface KeyboardListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden(int height);
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }
}
