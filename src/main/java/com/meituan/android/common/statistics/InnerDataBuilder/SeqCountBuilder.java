/*
 * Writes the next sequence number from SharedPreferencesHelper into each event as "seq", through a
 * single shared instance.
 */
package com.meituan.android.common.statistics.InnerDataBuilder;

import com.meituan.android.common.statistics.utils.SharedPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

/** Numbers the stored events ("seq"), so the server can see gaps. */
public class SeqCountBuilder extends BaseBuilder {
    private static final SeqCountBuilder INSTANCE = new SeqCountBuilder();

    public static SeqCountBuilder getInstance() {
        return INSTANCE;
    }

    @Override
    protected JSONObject onProcessData(JSONObject ev, JSONObject evs, JSONObject tags, long currentTimeMillis) {
        // The context comes from an earlier processData call. Until one supplies a non-null
        // context, events pass through without a seq.
        if (evs != null && getContext() != null) {
            try {
                evs.put("seq", SharedPreferencesHelper.getInstance(getContext()).nextSeq());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return evs;
    }

    @Override
    protected boolean checkIfNeedReport() {
        // When false, processData skips this builder and returns evs unchanged.
        return mNeedReport;
    }
}
