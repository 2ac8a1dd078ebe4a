/*
 * Batches network records that share one key while collection is on, then reports each batch as a
 * single event built from its first record plus the batch size. addRecord starts a batch, extends
 * it, or drops it when the key changes. A full batch, or a call to disable, is copied and handed
 * to an IO task that calls sendReport later. The records list is also the lock guarding both
 * itself and currentRecord.
 */
package com.sankuai.xm.network.analyse;

import android.text.TextUtils;

import com.sankuai.xm.monitor.ServiceEventReporter;
import com.sankuai.xm.threadpool.scheduler.IoTaskScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class NetworkAnalyser {
    private final LinkedList<NetworkRecord> records = new LinkedList<>();
    /**
     * First record of the current batch; later records are compared with its key and its time.
     */
    private NetworkRecord currentRecord;

    private boolean enabled = false;

    public static NetworkAnalyser getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private NetworkAnalyser() {
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
        synchronized (records) {
            // The copy gives the scheduled task a list that the following clear cannot empty; an
            // empty copy is ignored by sendReport.
            scheduleUpload(new ArrayList<>(records));
        }
        clearRecords();
    }

    public void clearRecords() {
        synchronized (records) {
            currentRecord = null;
            records.clear();
        }
    }

    public void addRecord(NetworkRecord rd){
        if (!enabled || TextUtils.isEmpty(rd.getKey())) {
            return;
        }
        synchronized (records) {
            if (currentRecord == null) {
                currentRecord = rd;
                records.add(rd);
                return;
            }
            // A different key drops the whole batch and the new record with it, so the next record
            // starts a fresh batch.
            if (!rd.getKey().equals(currentRecord.getKey())) {
                clearRecords();
                return;
            }
            records.add(rd);
            // Report once the records span five minutes or six of them have been collected.
            if (rd.getTime() - currentRecord.getTime() >= 300000L ||
                    records.size() >= 6) {
                // With a first record at 1000 and a same-key record at 301000 the span is 300000,
                // so this batch of two is sent.
                scheduleUpload(new ArrayList<>(records));
                clearRecords();
            }
        }
    }

    private void scheduleUpload(final ArrayList<NetworkRecord> list) {
        IoTaskScheduler.getInstance().schedule(23, new Runnable() {
            @Override
            public void run() {
                sendReport(list);
            }
        });
    }

    private void sendReport(ArrayList<NetworkRecord> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("net", list.get(0).getNetType());
        map.put("msg", list.get(0).getMessage());
        map.put("ip", list.get(0).getIp());
        map.put("time", list.get(0).getTime());
        map.put("count", list.size());
        ServiceEventReporter.recordMapEvent("he", map);
    }

    private static final class SingletonHolder {
        static final NetworkAnalyser INSTANCE = new NetworkAnalyser();
    }
}
