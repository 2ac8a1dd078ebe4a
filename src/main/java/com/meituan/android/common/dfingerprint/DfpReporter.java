package com.meituan.android.common.dfingerprint;

import android.content.Context;

import com.meituan.android.common.dfingerprint.collection.utils.RemoteConfigFetcher;
import com.meituan.android.common.utils.mtguard.MTGConfigs;
import com.meituan.android.common.utils.mtguard.network.BaseReporter;

import java.util.List;

/** Reports the device info (POST /v1/dfp) to the first DFP server of the fetched list, or the default one. */
public class DfpReporter extends BaseReporter {

    private DfpReporter(Builder builder) {
        super(builder);
    }

    @Override
    protected String server() {
        List<String> servers = RemoteConfigFetcher.getInstance().getServerList();
        return servers == null || servers.isEmpty() ? MTGConfigs.server : servers.get(0);
    }

    public static class Builder extends BaseReporter.Builder {
        public Builder() {
            path = "/v1/dfp";
        }

        public Builder withContext(Context context) {
            addContext(context);
            return this;
        }

        public Builder withResponseParser(DfpResponseParser parser) {
            addResponseParser(parser);
            return this;
        }

        public DfpReporter createReporter() {
            RemoteConfigFetcher.getInstance().refresh(false);
            return new DfpReporter(this);
        }
    }
}
