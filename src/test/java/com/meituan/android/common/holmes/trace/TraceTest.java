/*
 * Checks TraceFilter's blacklisting, whose blacklist HolmesStorage keeps and drops when the saved
 * app hash changes. It also checks TraceDBManager's storage of TraceLog rows and its grouped
 * queries. Every log comes from log(), which fixes all fields except the method name and time.
 */
package com.meituan.android.common.holmes.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meituan.android.common.holmes.Holmes;
import com.meituan.android.common.holmes.HolmesStorage;
import com.meituan.android.common.holmes.bean.TraceLog;
import com.meituan.android.common.holmes.db.TraceDBManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Methods traced too often are blacklisted (per app build); trace logs are kept in the trace database. */
@RunWith(RobolectricTestRunner.class)
public class TraceTest {

    @Test
    public void methodCalledTenMoreTimesInOneMillisecondIsBlacklistedForThisBuild() {
        TraceFilter filter = new TraceFilter();
        // Eleven hot logs share time 1000, so more than ten calls fall in one millisecond; cold,
        // logged once at 1001, stays allowed.
        for (int i = 0; i < 11; i++) {
            filter.add(log("hot", 1000));
        }
        filter.add(log("cold", 1001));
        assertTrue(filter.isBlacklisted("hot"));
        assertFalse(filter.isBlacklisted("cold"));
        assertEquals(Collections.singleton("hot"), HolmesStorage.getInstance().getBlacklist());

        // A fresh filter reads the saved blacklist, and saving a different app hash empties it.
        assertTrue(new TraceFilter().isBlacklisted("hot"));
        HolmesStorage.getInstance().saveAppHash("another-build");
        assertFalse(new TraceFilter().isBlacklisted("hot"));
        assertTrue(HolmesStorage.getInstance().getBlacklist().isEmpty());
        assertTrue(Holmes.getAppHash() != null);
    }

    @Test
    public void logsAreStoredAndQueriedNewestFirstInGroups() {
        List<TraceLog> logs = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            TraceLog log = log("m" + i, 1000 + i);
            // seq and tag are set after construction, so the five rows count 1 to 5 under startup.
            log.seq = i;
            log.tag = "startup";
            logs.add(log);
        }
        TraceDBManager.getInstance().insertLogs(logs);
        assertEquals(5, TraceDBManager.getInstance().getRecordCount());
        // The test expects two groups of two, newest first: m5 and m4, then m3 and m2, so m1 is
        // not returned.
        List<List<TraceLog>> groups = TraceDBManager.getInstance().queryGrouped("m", 0, 4, 2);
        assertEquals(2, groups.size());
        assertEquals("m5", groups.get(0).get(0).methodNumber);
        assertEquals("m2", groups.get(1).get(1).methodNumber);
    }

    private static TraceLog log(String method, long time) {
        return new TraceLog(0, method, 1, 1L, "main", method + "()", time);
    }
}
