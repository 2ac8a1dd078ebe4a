/*
 * Sends non-null string payloads as plain text through the inherited reporting logic. The nested
 * builder's overrides return the subclass type, so chained setup calls can still end in a build()
 * that yields this reporter.
 */
package com.meituan.android.common.mtguard;

import android.content.Context;

import com.meituan.android.common.utils.mtguard.network.BaseReporter;
import com.meituan.android.common.utils.mtguard.network.IResponseParser;
import com.meituan.android.common.utils.mtguard.network.MTGContentType;

public class CommonDataReporter extends BaseReporter {
    private CommonDataReporter(Builder builder) {
        super(builder);
    }

    @Override
    public boolean report(String data) {
        // Null data is rejected with false before it reaches the base class. Otherwise the base
        // reports it with the plain-text content type and its result is returned.
        return data != null && super.report(data, MTGContentType.plain_text);
    }

    public static final class Builder extends BaseReporter.Builder {
        @Override
        public Builder addResponseParser(IResponseParser responseParser) {
            super.addResponseParser(responseParser);
            return this;
        }

        @Override
        public Builder addContext(Context context) {
            super.addContext(context);
            return this;
        }

        @Override
        public CommonDataReporter build() {
            // The base build() is called first so its work happens before construction; its return
            // value is discarded in favour of this subclass.
            super.build();
            return new CommonDataReporter(this);
        }
    }
}
