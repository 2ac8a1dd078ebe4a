/*
 * Exercises the device fingerprint and risk-check SDK against a local services server. The
 * constructor points the SDK's server setting at the local server before each test, and stop sets
 * the default host again, so reports land in the server's lists. The tests cover the encrypted
 * fingerprint report and its reuse, and the gzip-then-AES layout of the fingerprint string. They
 * also cover request signing by an OkHttp interceptor and the proxy, root, package-manager and
 * common-data checks.
 */
package com.meituan.android.common.mtguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import android.util.Base64;

import com.meituan.android.common.candy.OkCandyInterceptor;
import com.meituan.android.common.fingerprint.FingerprintManager;
import com.meituan.android.common.pmsprotector.PMSProtector;
import com.meituan.android.common.proxydetection.ProxyDetector;
import com.meituan.android.common.rootdetection.RootDetectionProcessor;
import com.meituan.android.common.utils.mtguard.MTGConfigs;
import com.sankuai.meituan.fingerprint.FingerprintDeviceInfo;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import servers.CommonServicesServer;

/** The device fingerprint is collected, encrypted and reported; the runtime risk checks read the device. */
@RunWith(RobolectricTestRunner.class)
public class GuardTest {
    private final CommonServicesServer server = new CommonServicesServer();
    private final Application app = RuntimeEnvironment.getApplication();

    public GuardTest() throws Exception {
        MTGConfigs.server = server.url();
    }

    @After
    public void stop() {
        server.stop();
        MTGConfigs.server = "https://dfp.example";
    }

    @Test
    public void fingerprintIsReportedThenKeptUntilItExpires() throws Exception {
        // a manager (and store) of this app, not of an app an earlier test started
        ReflectionHelpers.setStaticField(DFPManager.class, "instance", null);
        MTGuard.init(app);
        // Init reports in the background, so the test polls every 20 ms for up to 10 s for the
        // first report.
        long end = System.currentTimeMillis() + 10000;
        while (server.dfpReports.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        JSONObject report = new JSONObject(server.dfpReports.get(0));
        assertEquals("fingerprintID", report.getString("sdkType"));
        // The data field is Base64 of AES ciphertext under the key bytes the test passes.
        // Decrypted, it is the device-info JSON.
        byte[] data = MTGuard.decryptAES(Base64.decode(report.getString("data"), Base64.DEFAULT), "aesKey".getBytes(), "AES");
        assertEquals(Build.MODEL, new JSONObject(new String(data, "UTF-8")).getString("model"));

        // the server's id is stored: a later start within the day sends nothing
        Thread.sleep(300);
        int reports = server.dfpReports.size();
        MTGuard.init(app);
        Thread.sleep(300);
        assertEquals(reports, server.dfpReports.size());
    }

    @Test
    public void fingerprintCarriesTheZippedEncryptedDeviceInfo() throws Exception {
        String fingerprint = new FingerprintManager(app, new FingerprintDeviceInfo(), null).fingerprint();
        assertTrue(fingerprint.startsWith("dfp_1.1_"));
        // Strips the version prefix, Base64-decodes and AES-decrypts; the result is gzip data
        // holding the device-info JSON.
        byte[] zipped = MTGuard.decryptAES(Base64.decode(fingerprint.substring("dfp_1.1_".length()), Base64.DEFAULT),
                "aesKey".getBytes(), "AES");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the copy.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        JSONObject info = new JSONObject(out.toString("UTF-8"));
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(app.getPackageName(), info.getString("package"));
    }

    @Test
    public void candySignsEachRequestWithTheGuardSignature() throws Exception {
        OkHttpClient client = new OkHttpClient();
        client.networkInterceptors().add(new OkCandyInterceptor(app));
        server.putHorn("signed", "{}");
        client.newCall(new Request.Builder().url(server.url() + "/horn/signed?page=2").build()).execute().body().string();
        String query = server.hornRequests.get(0);
        // The interceptor appends mtgsig, 64 hex characters, and mtgts, a decimal number, after
        // the existing query.
        assertTrue(query, query.matches("signed\\?page=2&mtgsig=[0-9a-f]{64}&mtgts=\\d+"));
        Map<String, String> a = MTGuard.requestSignatureForBabelV4("POST", "https://x.example/a", "ua", "", "text/plain", "1".getBytes());
        Map<String, String> b = MTGuard.requestSignatureForBabelV4("POST", "https://x.example/a", "ua", "", "text/plain", "2".getBytes());
        // Signatures of bodies "1" and "2" must differ in mtgsig or in mtgts.
        assertFalse(a.get("mtgsig").equals(b.get("mtgsig")) && a.get("mtgts").equals(b.get("mtgts")));
    }

    @Test
    public void riskChecksReadProxyRootAndPackageManager() throws Exception {
        System.setProperty("http.proxyHost", "10.0.0.1");
        // A proxy host alone is not reported as a proxy. Host and port together are, and clearing
        // both turns it off again.
        ProxyDetector.detectProxy();
        assertFalse(ProxyDetector.getProxyEnabled());
        System.setProperty("http.proxyPort", "8888");
        ProxyDetector.detectProxy();
        assertTrue(ProxyDetector.getProxyEnabled());
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        ProxyDetector.detectProxy();
        assertFalse(ProxyDetector.getProxyEnabled());

        // The root check follows Build.TAGS: "test-keys" gives 1 and "release-keys" gives 0.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "test-keys");
        RootDetectionProcessor.startDetection();
        assertEquals(1, RootDetectionProcessor.getIsRoot());
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys");
        RootDetectionProcessor.startDetection();
        assertEquals(0, RootDetectionProcessor.getIsRoot());
        assertEquals(0, RootDetectionProcessor.getHasMalWare());

        PMSProtector.lsPMS();
        assertEquals(0, (int) ReflectionHelpers.getStaticField(PMSProtector.class, "pmsinfo"));

        // report returns true and the server records the payload unchanged. A null payload returns
        // false.
        assertTrue(new CommonDataReporter.Builder().addContext(app).build().report("risk=0"));
        assertEquals("risk=0", server.guardReports.get(0));
        assertFalse(new CommonDataReporter.Builder().addContext(app).build().report(null));
    }
}
