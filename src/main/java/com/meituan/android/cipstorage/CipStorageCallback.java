/*
 * Receives the result of a storage get or set: success, key, process, error text and, for gets,
 * the value.
 */
package com.meituan.android.cipstorage;

public interface CipStorageCallback<T> {

    void onGetFinish(boolean isSuccess, String key, ProcessName processName, String errorMessage, T value);

    void onSetFinish(boolean isSuccess, String key, ProcessName processName, String errorMessage);
}
