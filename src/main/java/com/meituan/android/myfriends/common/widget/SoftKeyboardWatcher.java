package com.meituan.android.myfriends.common.widget;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Detects the soft keyboard being shown or hidden by comparing the visible window frame with the
 * root view height on each global layout.
 */
public class SoftKeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Listener interface for the keyboard hidden/shown events.
     */
    public interface KeyboardListener {
        public void onKeyboardHidden();
        public void onKeyboardShown(int keyboardHeight);
    }

    /** The view tree that is being observed */
    private final View view;

    /** Flag used to track the states of the keyboard */
    private boolean keyboardShown;

    /** The height in pixels of the keyboard (only updated if the keyboard is shown) */
    private int keyboardHeight;

    /** List of all the KeyboardListeners */
    private final List<KeyboardListener> listeners = new LinkedList<KeyboardListener>();

    /**
     * Constructs a new SoftKeyboardWatcher with the keyboard shown flag
     * set to false.
     *
     * @param view the view tree to observe for changes
     */
    public SoftKeyboardWatcher(View view) {
        this(view, false);
    }

    /**
     * Constructs a new SoftKeyboardWatcher with the supplied keyboard shown flag.
     *
     * @param view the view tree to observe for changes
     * @param isShown true if the keyboard is shown, false otherwise
     */
    public SoftKeyboardWatcher(View view, boolean isShown) {
        this.view = view;
        this.keyboardShown = isShown;
        // Starts receiving layout callbacks as soon as it is constructed.
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect baseView = new Rect();
        view.getWindowVisibleDisplayFrame(baseView);

        Resources resources = view.getContext().getResources();

        // the navigation bar is not counted as keyboard
        int navigationBarHeight = 0;
        // If the framework has no navigation_bar_height resource, the whole gap below the visible
        // frame counts as keyboard.
        int navigationBarHeightId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (navigationBarHeightId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(navigationBarHeightId);
        }
        int screenHeight = view.getRootView().getHeight();
        int heightDiff = screenHeight - (baseView.bottom - baseView.top);
        // Space hidden below the visible frame. E.g. root height 2000, frame bottom 1200,
        // navigation bar 100: 800 - 100 = 700 > 5, so the keyboard counts as shown.
        int softNoHeight = screenHeight - baseView.bottom;

        // Listeners are notified only on a state change, so repeated layouts do not repeat
        // callbacks; the 5 px margin absorbs small differences.
        if (!keyboardShown && (softNoHeight - navigationBarHeight) > 5) { // keyboard is shown
            keyboardShown = true;
            notifyKeyboardShown(heightDiff);
        } else if (keyboardShown && (softNoHeight - navigationBarHeight) <= 5) { // keyboard is hidden
            keyboardShown = false;
            notifyKeyboardHidden();
        }
    }

    public void addListener(KeyboardListener listener) {
        listeners.add(listener);
    }

    /**
     * Null listeners in the list are skipped.
     */
    private void notifyKeyboardShown(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
        for (KeyboardListener listener: listeners) {
            if (listener != null) listener.onKeyboardShown(keyboardHeight);
        }
    }

    private void notifyKeyboardHidden() {
        for (KeyboardListener listener: listeners) {
            if (listener != null) listener.onKeyboardHidden();
        }
    }
}
