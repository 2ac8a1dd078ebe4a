package com.meituan.android.common.dfingerprint;

import android.content.Context;

import com.meituan.android.common.dfingerprint.store.DfpStore;
import com.meituan.android.common.utils.mtguard.network.IResponseParser;

import org.json.JSONObject;

/**
 * Reads the DFP server's answer {"code": 0, "data": {"dfp": id}}: a new id is stored and handed to
 * the callback; anything else fails it.
 */
public class DfpResponseParser implements IResponseParser {
    private final Context context;
    private final DfpCallback callback;

    public DfpResponseParser(Context context, DfpCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResponse(int code, String body) {
        try {
            JSONObject json = new JSONObject(body);
            String dfp = json.getJSONObject("data").optString("dfp", null);
            if (code == 200 && json.optInt("code", -1) == 0 && dfp != null && !dfp.isEmpty()) {
                long reportTime = System.currentTimeMillis();
                DfpStore.getInstance(context).save(dfp, reportTime);
                callback.onSuccess(dfp, reportTime, "report dfp");
                return;
            }
            callback.onFailed(json.optInt("code", code), json.optString("message", "report dfp failed"));
        } catch (Exception e) {
            callback.onFailed(code, "report dfp failed: " + e.getMessage());
        }
    }

    @Override
    public void onError(Throwable error) {
        callback.onFailed(-1, "report dfp failed: " + error);
    }
}
