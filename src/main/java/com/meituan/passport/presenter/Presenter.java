package com.meituan.passport.presenter;

/**
 * Drives a view (a screen or a part of it); detached when the view goes away.
 */
public interface Presenter<VIEW> {
    void detachView();
}
