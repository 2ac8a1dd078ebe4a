/*
 * Supplies the monitoring library's configuration from a lazily created process-wide instance. Its
 * union id comes from the app-wide uuid or, failing that, from a uuid fetched and cached here.
 */
package com.sankuai.meituan.common.net;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.monitor.impl.MonitorConfig;
import com.meituan.android.base.BaseConfig;
import com.meituan.uuid.GetUUID;

public class NetMonitor extends MonitorConfig {

    private static NetMonitor monitorConfig;
    private final Context context;
    private String uuid;


    /**
     * Only the context from the first call is kept; later calls ignore their argument.
     */
    public static NetMonitor getInstance(Context context) {
        if (monitorConfig == null) {
            monitorConfig = new NetMonitor(context, 10);
        }
        return monitorConfig;
    }

    private NetMonitor(Context context, int appId) {
        super(context, appId);
        this.context = context;
    }

    @Override
    protected String getUnionid() {
        String ret;
        if (!TextUtils.isEmpty(BaseConfig.uuid)) {
            ret = BaseConfig.uuid;
        } else {
            // While the cached value is empty, each call fetches again; the result is an empty
            // string, never null.
            if (TextUtils.isEmpty(uuid)) {
                uuid = GetUUID.getInstance().getUUID(context);
            }

            ret = TextUtils.isEmpty(uuid) ? "" : uuid;
        }

        return ret;
    }
}
