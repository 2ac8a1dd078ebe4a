/*
 * Receives events of type T one at a time through onEvent.
 */
package com.sankuai.xm.base.callback;

public interface EventCallback<T> {
    void onEvent(T event);
}
