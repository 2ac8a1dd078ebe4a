/*
 * Wraps an existing Window.Callback and forwards each window event to it, adding one side effect:
 * when the static FmpInitializer.isPageTracked flag is set, every touch dispatch first reports to
 * the FmpMonitor singleton. Results from the wrapped callback are passed back unchanged, so key,
 * menu, focus and action-mode handling behave as they would without the wrapper. The two overloads
 * introduced in API 23 (M) are forwarded only on M and newer; older platforms get a fixed default
 * instead.
 */
package com.meituan.android.fmp;

import android.os.Build;
import android.support.annotation.Nullable;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

/**
 * The delegate must be non-null, because the forwarding methods dereference it without any check.
 */
class WindowCallbackWrapper implements Window.Callback {
    /**
     * The wrapped callback that receives every forwarded event; it is set only by the constructor.
     */
    private Window.Callback delegate;

    public WindowCallbackWrapper(Window.Callback delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        return delegate.dispatchKeyEvent(keyEvent);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent keyEvent) {
        return delegate.dispatchKeyShortcutEvent(keyEvent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // The flag is read on each touch, so tracking can switch on or off between events.
        // Reporting happens before forwarding, so the touch is counted whether or not the delegate
        // consumes it.
        if (FmpInitializer.isPageTracked) {
            FmpMonitor.getInstance().onTouch();
        }
        // Returning the delegate's result keeps its consumed or not-consumed answer intact for the
        // window.
        return delegate.dispatchTouchEvent(motionEvent);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent motionEvent) {
        return delegate.dispatchTrackballEvent(motionEvent);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent motionEvent) {
        return delegate.dispatchGenericMotionEvent(motionEvent);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        return delegate.dispatchPopulateAccessibilityEvent(accessibilityEvent);
    }

    @Nullable
    @Override
    public View onCreatePanelView(int i) {
        return delegate.onCreatePanelView(i);
    }

    @Override
    public boolean onCreatePanelMenu(int i, Menu menu) {
        return delegate.onCreatePanelMenu(i, menu);
    }

    @Override
    public boolean onPreparePanel(int i, View view, Menu menu) {
        return delegate.onPreparePanel(i, view, menu);
    }

    @Override
    public boolean onMenuOpened(int i, Menu menu) {
        return delegate.onMenuOpened(i, menu);
    }

    @Override
    public boolean onMenuItemSelected(int i, MenuItem menuItem) {
        return delegate.onMenuItemSelected(i, menuItem);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams layoutParams) {
        delegate.onWindowAttributesChanged(layoutParams);
    }

    @Override
    public void onContentChanged() {
        delegate.onContentChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean b) {
        delegate.onWindowFocusChanged(b);
    }

    @Override
    public void onAttachedToWindow() {
        delegate.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        delegate.onDetachedFromWindow();
    }

    @Override
    public void onPanelClosed(int i, Menu menu) {
        delegate.onPanelClosed(i, menu);
    }

    @Override
    public boolean onSearchRequested() {
        return delegate.onSearchRequested();
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        // onSearchRequested(SearchEvent) exists only from API 23, so on older versions the
        // delegate is not called and false reports the search as not handled.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? delegate.onSearchRequested(searchEvent) : false;
    }

    @Nullable
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return delegate.onWindowStartingActionMode(callback);
    }

    @Nullable
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int i) {
        // The overload taking an action-mode type also exists only from API 23; older versions
        // skip the delegate and return null, meaning no action mode was supplied.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? delegate.onWindowStartingActionMode(callback, i) : null;
    }

    @Override
    public void onActionModeStarted(ActionMode actionMode) {
        delegate.onActionModeStarted(actionMode);
    }

    @Override
    public void onActionModeFinished(ActionMode actionMode) {
        delegate.onActionModeFinished(actionMode);
    }
}
