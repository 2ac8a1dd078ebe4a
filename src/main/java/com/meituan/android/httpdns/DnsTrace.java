package com.meituan.android.httpdns;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Counts, per host, the HttpDNS successes, failures and changes of addresses, keeps the counts in
 * the given storage and reports them once through the reporter (category "httpdns", action
 * "trace", label the host, extras the counts as JSON).
 */
public class DnsTrace {
    /** Where the counts are kept between runs. */
    public interface Storage {
        boolean save(String data);

        String read();

        void clear();
    }

    /** Takes one analytics event. */
    public interface Reporter {
        void report(String category, String action, String label, String exts);
    }

    /** The last addresses seen per host, as "ip,ip". */
    private static final Map<String, String> lastRecords = new ConcurrentHashMap<>();

    private final Storage storage;
    private final Reporter reporter;

    public DnsTrace(Storage storage, Reporter reporter) {
        this.storage = storage;
        this.reporter = reporter;
    }

    /** Reports the kept counts of every host and clears them. */
    public synchronized void report() {
        JSONObject all = load();
        Iterator<String> hosts = all.keys();
        while (hosts.hasNext()) {
            String host = hosts.next();
            reporter.report("httpdns", "trace", host, all.optJSONObject(host).toString());
        }
        storage.clear();
    }

    /** A successful query for host. */
    public void onSuccess(CharSequence host) {
        count(host.toString(), "success");
    }

    /** A failed query for host. */
    public void onFail(CharSequence host) {
        count(host.toString(), "fail");
    }

    /** Whether the two record lists hold the same addresses. */
    public boolean sameIps(List<DnsRecord> old, List<DnsRecord> news) {
        return ips(old).equals(ips(news));
    }

    /** The host's addresses changed from old to news. */
    public void onChange(List<DnsRecord> news, List<DnsRecord> old) {
        if (news == null || news.isEmpty()) {
            return;
        }
        String host = news.get(0).host;
        lastRecords.put(host, join(ips(news)));
        count(host, "change");
    }

    /** The last addresses seen for host ("ip,ip"), or null. */
    public static String lastIps(CharSequence host) {
        return host == null ? null : lastRecords.get(host.toString());
    }

    /** Records of the "ip,ip" text lastIps gives; empty for null. */
    public static List<DnsRecord> toRecords(String ips) {
        List<DnsRecord> records = new ArrayList<>();
        if (ips != null && !ips.isEmpty()) {
            for (String ip : ips.split(",")) {
                records.add(new DnsRecord(null, ip, 0, 0));
            }
        }
        return records;
    }

    private static List<String> ips(List<DnsRecord> records) {
        List<String> ips = new ArrayList<>();
        if (records != null) {
            for (DnsRecord record : records) {
                ips.add(record.ip);
            }
        }
        Collections.sort(ips);
        return ips;
    }

    private static String join(List<String> ips) {
        StringBuilder sb = new StringBuilder();
        for (String ip : ips) {
            sb.append(sb.length() > 0 ? "," : "").append(ip);
        }
        return sb.toString();
    }

    private synchronized void count(String host, String what) {
        try {
            JSONObject all = load();
            JSONObject counts = all.optJSONObject(host);
            if (counts == null) {
                counts = new JSONObject();
                all.put(host, counts);
            }
            counts.put(what, counts.optInt(what) + 1);
            storage.save(all.toString());
        } catch (Exception ignored) {
        }
    }

    private JSONObject load() {
        String data = storage.read();
        try {
            return data == null ? new JSONObject() : new JSONObject(data);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
