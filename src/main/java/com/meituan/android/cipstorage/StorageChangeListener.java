package com.meituan.android.cipstorage;

/** Hears every change of every storage channel: the channel name, the process and the key. */
public interface StorageChangeListener {

    void onStorageChanged(String channel, ProcessName processName, String key);

    void onAllRemoved(String channel, ProcessName processName);
}
