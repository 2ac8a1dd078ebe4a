/*
 * Adds "report_tm" to the event object, set to the time the caller passes to processData, through
 * a single shared instance.
 */
package com.meituan.android.common.statistics.InnerDataBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/** Stamps each reported event with the (server-corrected) time of its upload ("report_tm"). */
public class NetworkReportTimeBuilder extends BaseBuilder {
    private static final NetworkReportTimeBuilder INSTANCE = new NetworkReportTimeBuilder();

    public static NetworkReportTimeBuilder getInstance() {
        return INSTANCE;
    }

    @Override
    protected JSONObject onProcessData(JSONObject ev, JSONObject evs, JSONObject tags, long currentTimeMillis) {
        if (evs != null) {
            try {
                // Overwrites any earlier report_tm. The ev argument is not used.
                evs.put("report_tm", currentTimeMillis);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return evs;
    }

    @Override
    protected boolean checkIfNeedReport() {
        // Defaults to true through BaseBuilder. When false, processData returns evs untouched.
        return mNeedReport;
    }
}
