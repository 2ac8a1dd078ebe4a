/*
 * Lets a component hand out its ServiceRequest presenter to callers that only know this interface.
 */
package com.meituan.passport.service;

public interface PresenterProvider {
    ServiceRequest getPresenter();
}
