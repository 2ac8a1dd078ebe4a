package com.sankuai.meituan.common.net.httpDns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meituan.android.httpdns.DnsRecord;
import com.meituan.android.httpdns.DnsTrace;
import com.meituan.android.httpdns.HostFilter;
import com.meituan.android.httpdns.DnsResult;
import com.meituan.android.httpdns.HttpDns;
import com.meituan.android.httpdns.DnsResultListener;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import servers.ApiServer;

/**
 * HttpDNS on the okhttp client: white-listed hosts resolve through the (loopback) HttpDNS service,
 * others through the system; the trace of results is kept in the app's storage and reported once.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpDnsTest {
    private final ApiServer server = new ApiServer();
    private final List<DnsResult> results = new ArrayList<>();
    private final HttpDns dns = new HttpDns.Builder().filter(new HostFilter(Arrays.asList("api.platform.example"))).listener(new DnsResultListener() {
        @Override
        public void onResult(DnsResult result) {
            results.add(result);
        }
    }).build(RuntimeEnvironment.getApplication());

    public HttpDnsTest() throws IOException {
        HttpDns.serverUrl = server.url("/d");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void whiteListedHostResolvesThroughTheServiceAndTheClientReachesIt() throws Exception {
        server.json("/d", 200, "{\"ips\":[\"127.0.0.1\"],\"ttl\":60}");
        server.json("/hello", 200, "{\"ok\":true}");
        OkHttpClient client = new OkHttpClient();
        client.setDns(dns);
        String port = server.url("").replaceAll(".*:", "");
        String body = client.newCall(new Request.Builder().url("http://api.platform.example:" + port + "/hello").build())
                .execute().body().string();
        assertEquals("{\"ok\":true}", body);
        assertEquals("/d?dn=api.platform.example&type=4", server.requests().get(0).target);

        assertEquals(Arrays.asList(InetAddress.getByName("127.0.0.1")), dns.lookup("api.platform.example"));
        assertEquals("cached for its ttl", 1, countDnsQueries());
        assertEquals(DnsResult.RESOLVED, results.get(0).getStatus());
        assertEquals("127.0.0.1", results.get(0).getRecords().get(0).ip);

        dns.lookup("localhost");
        assertEquals("other hosts use the system", 1, countDnsQueries());
    }

    @Test
    public void failedServiceIsReportedAndFallsBackToTheSystem() throws Exception {
        server.json("/d", 500, "{}");
        try {
            dns.lookup("api.platform.example");
            fail("a placeholder host has no system address");
        } catch (UnknownHostException expected) {
        }
        assertEquals(DnsResult.FAILED, results.get(0).getStatus());
        assertEquals("api.platform.example", results.get(0).getHost().toString());
    }

    @Test
    public void traceCountsPerHostInTheAppStorageAndReportsOnce() throws Exception {
        final List<String> reports = new ArrayList<>();
        DnsCacheStorage storage = new DnsCacheStorage(RuntimeEnvironment.getApplication());
        DnsTrace trace = new DnsTrace(storage, new DnsTrace.Reporter() {
            @Override
            public void report(String category, String action, String label, String exts) {
                reports.add(label + " " + exts);
            }
        });
        List<DnsRecord> first = Arrays.asList(new DnsRecord("h", "1.1.1.1", 60, 0));
        List<DnsRecord> old = DnsTrace.toRecords(DnsTrace.lastIps("h"));
        assertTrue(old.isEmpty());
        CharSequence host = "h"; // as the query result gives it
        trace.onSuccess(host);
        if (!trace.sameIps(old, first)) {
            trace.onChange(first, old);
        }
        assertTrue("same addresses again are no change", trace.sameIps(DnsTrace.toRecords(DnsTrace.lastIps("h")), first));
        trace.onFail(host);

        trace.report();
        assertEquals(1, reports.size());
        JSONObject counts = new JSONObject(reports.get(0).substring(2));
        assertEquals(1, counts.getInt("success"));
        assertEquals(1, counts.getInt("fail"));
        assertEquals(1, counts.getInt("change"));
        assertNull("cleared after the report", storage.read());
    }

    private int countDnsQueries() {
        int n = 0;
        for (ApiServer.Recorded r : server.requests()) {
            n += r.target.startsWith("/d?") ? 1 : 0;
        }
        return n;
    }
}
