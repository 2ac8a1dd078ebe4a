package com.meituan.android.cipstorage;

/** Holds an MMKV handle; told to drop it when the manager closes that MMKV. */
interface MMKVObserver {

    void close();
}
