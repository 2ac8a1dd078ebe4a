/*
 * Persists the HTTP DNS trace data as one string under a single key in the "mtplatform_base"
 * storage center, so it survives restarts; every operation quietly does nothing when no context
 * was given.
 */
package com.sankuai.meituan.common.net.httpDns;

import android.content.Context;

import com.meituan.android.cipstorage.CipStorageCenter;
import com.meituan.android.cipstorage.ProcessName;
import com.meituan.android.httpdns.DnsTrace;

/**
 * httpdns缓存
 */
public class DnsCacheStorage implements DnsTrace.Storage {
    private String dataKey = "dnsData";
    private CipStorageCenter storage;

    public DnsCacheStorage(Context context) {
        if (context != null) {
            storage = CipStorageCenter.instance(context, "mtplatform_base");
        }
    }

    @Override
    public boolean save(String data) {
        // False is returned both when there is no store (null context) and when setString throws,
        // since the Throwable is swallowed.
        boolean result = false;
        if (storage != null){
            try{
                storage.setString(dataKey, data);
                result = true;
            }catch (Throwable e){
            }
        }
        return result;
    }

    @Override
    public String read() {
        return storage != null? storage.getString(dataKey, (String) null) : null;
    }

    @Override
    public void clear() {
        // Removal is skipped when nothing is stored, so clearing an empty store touches nothing.
        if(storage != null && storage.getString(dataKey, null) != null){
            storage.remove(dataKey, ProcessName.DEFAULT);
        }
    }
}
