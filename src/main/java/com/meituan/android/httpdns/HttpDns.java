package com.meituan.android.httpdns;

import android.content.Context;

import com.squareup.okhttp.Dns;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * okhttp's DNS for the hosts the filter lets through: asks the HttpDNS service
 * (GET {@link #serverUrl}?dn=host&amp;type=4|6, answer {"ips":[...],"ttl":s}), keeps the records
 * for their ttl, and falls back to the system DNS when the service fails or gives nothing.
 */
public class HttpDns implements Dns {
    /** The HttpDNS service; a debug build or a test points it elsewhere. */
    public static volatile String serverUrl = "http://httpdns.platform.example/d";

    private final HostFilter filter;
    private final DnsResultListener listener;
    private final DnsLogger logger;
    private final Map<String, List<DnsRecord>> cache = new ConcurrentHashMap<>();

    private HttpDns(Builder builder) {
        this.filter = builder.filter;
        this.listener = builder.listener;
        this.logger = builder.logger;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (filter == null || !filter.accept(hostname)) {
            return Dns.SYSTEM.lookup(hostname);
        }
        List<DnsRecord> records = cache.get(hostname);
        if (records == null || records.isEmpty() || records.get(0).isExpired(System.currentTimeMillis())) {
            records = query(hostname);
        }
        List<InetAddress> addresses = new ArrayList<>();
        List<InetAddress> others = new ArrayList<>();
        for (DnsRecord record : records) {
            InetAddress address = InetAddress.getByName(record.ip);
            boolean v4 = address.getAddress().length == 4;
            (v4 == DnsSettings.getInstance().preferIpv4() ? addresses : others).add(address);
        }
        addresses.addAll(others);
        if (addresses.isEmpty()) {
            log("fallback to system dns for " + hostname);
            return Dns.SYSTEM.lookup(hostname);
        }
        return addresses;
    }

    private List<DnsRecord> query(String host) {
        int tries = 1 + DnsSettings.getInstance().retryTimes();
        for (int t = 0; t < tries; t++) {
            try {
                List<DnsRecord> records = fetch(host);
                cache.put(host, records);
                log("resolved " + host + " to " + records.size() + " records");
                notify(new DnsResult(DnsResult.RESOLVED, host, records));
                return records;
            } catch (Exception e) {
                log("query " + host + " failed: " + e);
            }
        }
        cache.remove(host);
        notify(new DnsResult(DnsResult.FAILED, host, null));
        return new ArrayList<>();
    }

    private List<DnsRecord> fetch(String host) throws Exception {
        String url = serverUrl + "?dn=" + URLEncoder.encode(host, "UTF-8") + "&type=" + (DnsSettings.getInstance().ipv4Type() ? "4" : "6");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        try {
            if (conn.getResponseCode() != 200) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            JSONObject json = new JSONObject(new String(out.toByteArray(), "UTF-8"));
            JSONArray ips = json.getJSONArray("ips");
            long ttl = json.optLong("ttl", 60);
            long now = System.currentTimeMillis();
            List<DnsRecord> records = new ArrayList<>();
            for (int k = 0; k < ips.length(); k++) {
                records.add(new DnsRecord(host, ips.getString(k), ttl, now));
            }
            return records;
        } finally {
            conn.disconnect();
        }
    }

    private void notify(DnsResult result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

    private void log(String line) {
        if (logger != null) {
            logger.log(line);
        }
    }

    public static class Builder {
        private HostFilter filter;
        private DnsResultListener listener;
        private DnsLogger logger;

        public Builder filter(HostFilter filter) {
            this.filter = filter;
            return this;
        }

        public Builder listener(DnsResultListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder logger(DnsLogger logger) {
            this.logger = logger;
            return this;
        }

        /** Builds the resolver for the app. */
        public HttpDns build(Context context) {
            return new HttpDns(this);
        }
    }
}
