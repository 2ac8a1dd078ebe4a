package com.meituan.android.common.statistics.InnerDataBuilder;

import android.content.Context;

import org.json.JSONObject;

/**
 * A builder adds its own fields to an event (evs) when it has something to report; tags are the
 * event's environment.
 */
public abstract class BaseBuilder {
    protected volatile boolean mNeedReport = true;
    private volatile Context mContext;

    protected Context getContext() {
        return mContext;
    }

    public JSONObject processData(Context context, JSONObject evs, JSONObject tags, long currentTimeMillis) {
        if (context != null) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        if (!checkIfNeedReport()) {
            return evs;
        }
        return onProcessData(evs, evs, tags, currentTimeMillis);
    }

    protected abstract JSONObject onProcessData(JSONObject ev, JSONObject evs, JSONObject tags, long currentTimeMillis);

    protected abstract boolean checkIfNeedReport();
}
