/*
 * Adds nothing to StorageChangeListener; registerChangeListener treats it as a plain listener.
 */
package com.meituan.android.cipstorage;

public interface CipStorageChangeListener extends StorageChangeListener {
}
