/*
 * Forwards database errors to the manager's onError and reports the strategy's interval as the
 * maximum count; manager must be set before onError is called.
 */
package com.meituan.android.common.holmes.trace;

import com.meituan.android.common.holmes.Holmes;
import com.meituan.android.common.holmes.db.TraceDBManager;

class TraceManager$1 implements TraceDBManager.ErrorListener {

    TraceManager manager;

    @Override
    public void onError(Throwable error, boolean enabled) {
        manager.onError(error, enabled);
    }

    @Override
    public int getMaxCount() {
        return Holmes.getStrategy().getInterval();
    }
}
