/*
 * Throttles sends on a link by counting calls in a fixed time window: each checkOverLimit call
 * counts one send and returns 1 once the count passes the limit, and the window restarts after the
 * interval. reportOverLimit sends a rate_limit event built from the packet header and the window
 * counters. reset clears both counters and restarts the window, so the two methods share that
 * state.
 */
package com.sankuai.xm.login.net;

import com.sankuai.xm.base.proto.protobase.CrcPacket;
import com.sankuai.xm.base.util.StringUtils;
import com.sankuai.xm.extendwrapper.DataReporterWrapper;
import com.sankuai.xm.login.ImCoreLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class LinkSpeedLimitHelper {

    private boolean enabled;
    private long interval;
    private int limit;
    private AtomicInteger msgCount;
    private AtomicInteger totalSize;
    private AtomicLong lastResetTime;

    public LinkSpeedLimitHelper(boolean linkSpeedLimitEnabled, long speedLimitInterval, int speedLimit) {
        enabled = linkSpeedLimitEnabled;
        interval = speedLimitInterval;
        limit = speedLimit;
        msgCount = new AtomicInteger(0);
        totalSize = new AtomicInteger(0);
        lastResetTime = new AtomicLong(0);
        // Starts the first window at construction time rather than at zero.
        reset();
    }

    public long getLastResetTime() {
        return lastResetTime.get();
    }

    public int incrementCount() {
        return totalSize.incrementAndGet();
    }

    public void reset() {
        totalSize.getAndSet(0);
        lastResetTime.getAndSet(System.currentTimeMillis());
        msgCount.getAndSet(0);
    }

    public int checkOverLimit() {
        if (!enabled) {
            return 0;
        }

        long current = System.currentTimeMillis();
        long diff = current - getLastResetTime();
        // A negative diff means the clock moved backwards, so the window restarts instead of
        // staying open. Example: with interval 1000 and limit 3, the first three calls in a window
        // return 0 and the fourth returns 1; a call more than 1000 ms after the reset starts a new
        // count at 1.
        if (diff > interval || diff < 0) {
            reset();
        }
        int sendSize = incrementCount();
        return sendSize > limit ? 1 : 0;
    }

    public void reportOverLimit(String msg, byte[] packet) {
        // msgCount is raised before the check, so at most 999 events go out per window, and a
        // packet whose header fails to parse still uses up one of them.
        if (msgCount.incrementAndGet() >= 1000) {    //防止上报过多事件
            return;
        }

        CrcPacket.Header2 header2 = CrcPacket.parseHeader(packet);
        if (header2 == null) {
            ImCoreLogger.logInfoPlain("LinkSpeedLimitHelper::reportRequestCountOverLimit parse packet fail");
            return;
        }
        Map<String,Object> extraInfo = new HashMap<>();
        extraInfo.put("type", header2.uri);
        extraInfo.put("seqId", header2.requestSeq);
        extraInfo.put("size", header2.length);
        extraInfo.put("totalsize", totalSize.get());
        extraInfo.put("limit", limit);
        extraInfo.put("time", interval);
        extraInfo.put("msgcount", msgCount.get());
        extraInfo.put("message", StringUtils.isEmpty(msg) ? "" : msg);
        DataReporterWrapper.getInstance().reportEvent("rate_limit", extraInfo);
    }
}
