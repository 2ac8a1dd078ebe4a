/*
 * Hands one result of type T to the caller through onResult.
 */
package com.sankuai.xm.base.tinyorm;

public interface ResultCallback<T> {
    void onResult(T result);
}
