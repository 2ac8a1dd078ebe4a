package com.sankuai.xm.im.message;

import com.sankuai.xm.monitor.ServiceEventReporter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Reports of the seq-id check: messages found missing in a session, and seq ids received twice.
 */
public class MessageStatistics {
    public static void reportLostSeqIds(String sessionId, long anchorMsgId, int count, Long[] seqIds) {
        Map<String, Object> map = new HashMap<>();
        map.put("sessionId", sessionId);
        map.put("msgId", anchorMsgId);
        map.put("count", count);
        map.put("seqIds", Arrays.toString(seqIds));
        ServiceEventReporter.recordMapEvent("seq_id_lost", map);
    }

    public static void reportRepeatSeqId(String sessionId, long seqId) {
        Map<String, Object> map = new HashMap<>();
        map.put("sessionId", sessionId);
        map.put("seqId", seqId);
        ServiceEventReporter.recordMapEvent("seq_id_repeat", map);
    }
}
