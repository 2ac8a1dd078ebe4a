/*
 * Tracks per-message statistics records keyed by a record name. A record is created by start, can
 * then be paused, stopped or given properties, and is finally reported by end. One lock guards the
 * shared entries map: each method looks up or removes the entry under the lock, then calls the
 * entry itself after releasing it. start must come first and end last, because end removes the
 * record and any later call for that name finds nothing and does nothing. Receive counts are
 * reported separately and keep no state here.
 */
package com.sankuai.xm.im.message;

import com.sankuai.xm.im.http.UrlPaths;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.MessageStatisticsEntry;
import com.sankuai.xm.monitor.ServiceEventReporter;
import com.sankuai.xm.monitor.cat.CatEvent;
import com.sankuai.xm.monitor.cat.CatReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息统计管理器
 */
public class MessageStatisticsManager {
    /**
     * Guards only the entries map. Calls on an entry such as stop or addProperty run after the
     * lock is released, so this class does not serialize calls on one entry.
     */
    private final Object lock = new Object();
    /**
     * Live records by name; an entry stays here from its first start until end removes it.
     */
    private HashMap<String, MessageStatisticsEntry> entries = new HashMap<String, MessageStatisticsEntry>();

    /**
     * 开始记录一条消息统计
     *
     * @param name 记录名
     * @param msg  消息
     */
    public void start(String name, IMMessage msg) {
        synchronized (lock) {
            // A repeated start for a name already recorded is ignored, so the first entry and its
            // message are kept.
            if (!entries.containsKey(name)) {
                MessageStatisticsEntry entry = new MessageStatisticsEntry(name);
                entry.setMessage(msg);
                entries.put(name, entry);
            }
        }
    }

    /**
     * 停止一条记录的计时
     *
     * @param name 记录名
     */
    public void stop(String name) {
        MessageStatisticsEntry entry = null;
        synchronized (lock) {
            if (entries.containsKey(name)) {
                entry = entries.get(name);
            }
        }
        // An unknown or already-ended name is a silent no-op.
        if (entry != null) {
            entry.stop();
        }
    }

    /**
     * Uses the same lookup as stop and likewise does nothing for unknown names.
     */
    public void pause(String name) {
        MessageStatisticsEntry entry = null;
        synchronized (lock) {
            if (entries.containsKey(name)) {
                entry = entries.get(name);
            }
        }
        if (entry != null) {
            entry.pause();
        }
    }

    /**
     * 给记录增加一个属性
     *
     * @param name  记录名
     * @param key   属性键
     * @param value 属性值
     */
    public void addEntryProperty(String name, String key, Object value) {
        MessageStatisticsEntry entry = null;
        synchronized (lock) {
            if (entries.containsKey(name)) {
                entry = entries.get(name);
            }
        }
        if (entry != null) {
            entry.addProperty(key, value);
        }
    }

    /**
     * 结束此条消息记录
     *
     * @param name 记录名
     */
    public void end(String name) {
        MessageStatisticsEntry entry = null;
        synchronized (lock) {
            if (entries.containsKey(name)) {
                // Removing under the lock lets only one caller of end get the entry, so each
                // record is reported at most once.
                entry = entries.remove(name);
            }
        }
        if (entry != null) {
            // The data goes to the service event log and, through reportResult, to CAT before the
            // entry's own end is called.
            ServiceEventReporter.recordMapEvent("sendmessage", entry.getData());
            reportResult(entry.getData());
            entry.end();
        }
    }

    /**
     * 上报收消息次数、离线消息条数
     */
    public void reportReceiveCount(int uid, int socketCount, int offlineCount, int receivedCount) {
        // The counts are packed under generic keys: uid as type, socketCount as total,
        // offlineCount as count and receivedCount as offset.
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("type", uid);
        data.put("total", socketCount);
        data.put("count", offlineCount);
        data.put("offset", receivedCount);
        ServiceEventReporter.recordMapEvent("recv_msg_count", data);
    }

    private void reportResult(HashMap<String, Object> data) {
        // Only data that holds a result is reported to CAT; a missing time is sent as 0.
        if (data.containsKey("result")) {
            CatEvent event = new CatEvent();
            event.code = toResultCode(data);
            // Always 200; the send outcome travels in code instead.
            event.statusCode = 200;
            if (data.containsKey("time")) {
                // The cast expects time stored as a Long; any other boxed type throws
                // ClassCastException.
                event.time = (Long)data.get("time");
            } else {
                event.time = 0L;
            }
            event.url = UrlPaths.getFullPath("/sdk/socket/message");
            CatReporter.getInstance().report(event);
        }
    }

    /**
     * 将发送结果转换为上报码
     */
    private int toResultCode(Map<String,Object> data) {
        // The result must be stored as an Integer. 0 stays 0, and 1 to 4 become 701 to 704, except
        // that 3 uses the data's own code when one is present. 15 passes through unchanged and
        // anything else becomes 999. For example, result 3 with code 5 returns 5, and without a
        // code it returns 703.
        int result = (Integer)data.get("result");
        switch (result) {
            case 0:
                result = 0;
                break;
            case 1:
                result = 701;
                break;
            case 2:
                result = 702;
                break;
            case 3:
                if (data.containsKey("code")) {
                    result = (Integer)data.get("code");
                } else {
                    result = 703;
                }
                break;
            case 4:
                result = 704;
                break;
            case 15:
                break;
            default:
                result = 999;
                break;
        }
        return result;
    }
}
