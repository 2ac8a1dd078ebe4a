/*
 * Keeps process-wide keyboard state in static fields. Listeners register and unregister, and the
 * observer reports each height through keyboardChanged, which passes any new height to every
 * listener. The list and the height are read and written only under the class lock.
 */
package com.dianping.picasso.view.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells listeners the soft keyboard's height (px, 0 when hidden) as the observer sees it change.
 */
public class PicassoKeyboardCenter {
    private static final List<OnKeyBoardChangedListener> listeners = new ArrayList<>();
    private static int keyboardHeight;

    public static synchronized void addOnKeyBoardChangedListener(OnKeyBoardChangedListener listener) {
        listeners.add(listener);
    }

    public static synchronized void removeOnKeyBoardChangedListener(OnKeyBoardChangedListener listener) {
        listeners.remove(listener);
    }

    /** Forgets the listeners and the last height. */
    public static synchronized void resetKeyboardCenter() {
        listeners.clear();
        keyboardHeight = 0;
    }

    /**
     * The context is not consulted; the answer comes from the last height reported.
     */
    public static synchronized boolean isKeyboardShow(Context context) {
        return keyboardHeight > 0;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The decor view's window token identifies the activity's window to the input method
            // manager.
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Package-private, so heights are reported only from this package.
     */
    static void keyboardChanged(int height) {
        List<OnKeyBoardChangedListener> current;
        synchronized (PicassoKeyboardCenter.class) {
            // A repeated height notifies no one, so layout passes that change nothing stay silent.
            if (height == keyboardHeight) {
                return;
            }
            keyboardHeight = height;
            // Listeners are called on a copy outside the lock. A listener can then add or remove
            // listeners without a ConcurrentModificationException, and other threads are not
            // blocked meanwhile.
            current = new ArrayList<>(listeners);
        }
        for (OnKeyBoardChangedListener listener : current) {
            listener.onKeyboardChanged(height);
        }
    }

    public interface OnKeyBoardChangedListener {
        void onKeyboardChanged(int height);
    }
}
