package com.meituan.android.cipstorage;

/** Marks the owner of the open MMKV handles of the process. */
interface StorageCallback {
}
