/*
 * Runs HolmesIntentService, HolmesConfigManager and the two response interceptors against a local
 * CommonServicesServer and reads the reports it receives. The service is started with a data extra
 * naming the config URL; it fetches the config, runs each listed command by name and posts results
 * keyed by taskId. A config's network entries make OkHttpResponseInterceptor and
 * NvNetworkInterceptor copy matching responses into reports while passing the responses on
 * unchanged. Reports arrive asynchronously, so report() polls the received bodies, each a JSON
 * array of results, until the wanted task appears.
 */
package com.meituan.android.common.holmes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.dianping.nvnetwork.Response2;
import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.android.common.holmes.network.NvNetworkInterceptor;
import com.meituan.android.common.holmes.network.OkHttpResponseInterceptor;
import com.meituan.android.common.holmes.service.HolmesIntentService;
import com.meituan.android.common.moon.function.upload.FileUploader;
import com.meituan.uuid.GetUUID;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import rx.Observable;
import servers.CommonServicesServer;

/** The device's Holmes config runs its commands and watches the traffic it names; results go to the Holmes server. */
@RunWith(RobolectricTestRunner.class)
public class HolmesTest {
    /**
     * One server per test instance; the constructor sets its URL into the static server fields of
     * Holmes and FileUploader, and it is stopped after each test.
     */
    private final CommonServicesServer server = new CommonServicesServer();
    private final Application app = RuntimeEnvironment.getApplication();

    public HolmesTest() throws Exception {
        Holmes.server = server.url();
        FileUploader.server = server.url();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void configFetchedByTheServiceRunsItsCommandsAndReportsTheResults() throws Exception {
        // Fixtures for the commands: a jobs.db table with one row, a profile preference, a granted
        // permission, one HolmesLogger line and an empty file to delete.
        SQLiteDatabase db = app.openOrCreateDatabase("jobs.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE job (title TEXT)");
        db.execSQL("INSERT INTO job VALUES ('cook')");
        db.close();
        app.getSharedPreferences("profile", Context.MODE_PRIVATE).edit().putString("city", "sh").commit();
        shadowOf(app).grantPermissions("android.permission.INTERNET");
        HolmesLogger.log("locate", "{\"accuracy\":30}");
        File old = new File(app.getFilesDir(), "old.txt");
        new FileOutputStream(old).close();
        // One command per kind, plus t-out, whose database path lies under the files directory and
        // is expected to be refused with an out-of-storage-directory error, and t-what, whose name
        // is unknown.
        server.holmesConfig = "{\"enabled\":true,\"commands\":["
                + "{\"taskId\":\"t-db\",\"name\":\"instant_db\",\"args\":{\"dbName\":\"jobs.db\",\"dbSql\":\"SELECT title FROM job\"}},"
                + "{\"taskId\":\"t-sp\",\"name\":\"instant_sp\",\"args\":{\"spFileName\":\"profile\"}},"
                + "{\"taskId\":\"t-out\",\"name\":\"instant_db\",\"args\":{\"dbName\":\"" + app.getFilesDir() + "/kitefly_holmes/log.txt\",\"dbSql\":\"SELECT 1\"}},"
                + "{\"taskId\":\"t-log\",\"name\":\"instant_local_log\"},"
                + "{\"taskId\":\"t-perm\",\"name\":\"instant_permission\",\"args\":{\"permissionName\":\"android.permission.INTERNET\"}},"
                + "{\"taskId\":\"t-threads\",\"name\":\"instant_thread_stack\"},"
                + "{\"taskId\":\"t-del\",\"name\":\"instant_file_delete\",\"args\":{\"filePath\":\"" + old + "\"}},"
                + "{\"taskId\":\"t-dump\",\"name\":\"instant_member_dump\"},"
                + "{\"taskId\":\"t-what\",\"name\":\"instant_what\"}]}";

        // The from extra of 1 and the url in data make the service fetch the config from the
        // server; IntentService work runs off the test thread, so the results are polled for.
        Robolectric.buildService(HolmesIntentService.class, new Intent().putExtra("from", 1)
                .putExtra("data", "{\"url\":\"" + server.url() + "/holmes/config\"}")).create().startCommand(0, 1);

        // A db command reports its rows as a list of column maps, and an sp command reports the
        // file's entries in resultMap.
        assertEquals("[{\"title\":\"cook\"}]", report("t-db").getJSONArray("mapList").toString());
        assertEquals("sh", report("t-sp").getJSONObject("resultMap").getString("city"));
        assertTrue(report("t-out").getJSONArray("errors").getString(0).contains("out of the storage directory"));
        assertEquals("unknown command instant_what", report("t-what").getString("text"));
        assertEquals("true", report("t-perm").getJSONObject("resultMap").getString("android.permission.INTERNET"));
        // Thread stacks arrive as a JSON array string with at least one entry.
        assertTrue(new JSONArray(report("t-threads").getString("text")).length() > 0);
        assertEquals(old + " delete success.", report("t-del").getJSONArray("info").getString(0));
        assertFalse(old.exists());
        // no Wi-Fi here: the heap is not dumped
        assertTrue(report("t-dump").getJSONArray("info").length() > 0);
        // The local log is uploaded as a file; the link's last path segment is the key under which
        // the server stored the bytes, and the upload holds the logged line with tag and payload
        // separated by tabs.
        String link = report("t-log").getJSONArray("links").getString(0);
        String uploaded = new String(server.files.get(link.substring(link.lastIndexOf('/') + 1)), "UTF-8");
        assertTrue(uploaded.contains("\tlocate\t{\"accuracy\":30}"));
        // The config request path is /holmes/config/, then the app hash, then the device UUID.
        assertEquals("/holmes/config/" + Holmes.getAppHash() + "/" + GetUUID.getInstance().getUUID(app),
                server.holmesConfigRequests.get(0));
    }

    @Test
    public void disabledConfigIsReportedAndWatchedResponsesAreCopiedUnchanged() throws Exception {
        // A disabled config is itself reported under taskId -1, with the raw config as text.
        server.holmesConfig = "{\"enabled\":false}";
        Robolectric.buildService(HolmesIntentService.class, new Intent().putExtra("from", 1)
                .putExtra("data", "{\"url\":\"" + server.url() + "/holmes/config\"}")).create().startCommand(0, 1);
        assertEquals("{\"enabled\":false}", report("-1").getString("text"));

        // Applying a config directly, without the service, arms watching of URLs under the
        // server's /horn/ path as task t-net.
        HolmesConfigManager.applyConfig("{\"enabled\":true,\"network\":[{\"url\":\"" + server.url() + "/horn/\",\"taskId\":\"t-net\"}]}");
        server.putHorn("jobs", "{\"page\":1}");
        OkHttpClient client = new OkHttpClient();
        client.interceptors().add(new OkHttpResponseInterceptor());
        // The caller must still get the whole body unchanged although the interceptor also read it
        // for the report.
        String body = client.newCall(new Request.Builder().url(server.url() + "/horn/jobs").build()).execute().body().string();
        assertEquals("{\"page\":1}", body);
        JSONObject watched = report("t-net");
        assertEquals("{\"page\":1}", watched.getString("response"));
        assertEquals(200, watched.getInt("code"));

        // A request outside the watched path must add no report within 300 ms, and no injected
        // parameters are registered for it.
        int reports = server.holmesReports.size();
        client.newCall(new Request.Builder().url(server.url() + "/api/unionid?uuid=1").build()).execute().body().string();
        Thread.sleep(300);
        assertEquals(reports, server.holmesReports.size());
        assertNull(HolmesManager.getInjectParams(server.url() + "/api/unionid"));

        // a gzip-coded answer of the nvnetwork stack is unzipped for the report and passes on as it was
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(zipped)) {
            zip.write("{\"jobs\":[]}".getBytes("UTF-8"));
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Encoding", "gzip");
        headers.put("Content-Type", "application/json");
        final Response2 answer = new Response2.Builder().statusCode(200).result(zipped.toByteArray()).headers(headers).build();
        final com.dianping.nvnetwork.Request request = new com.dianping.nvnetwork.Request.Builder()
                .url(server.url() + "/horn/list").method("GET").build();
        // The chain hands back answer as is; the interceptor must return that same object, checked
        // by identity, while its report holds the unzipped JSON as the second t-net report after
        // the OkHttp one.
        Response2 passed = new NvNetworkInterceptor().intercept(new RxInterceptor.Chain() {
            @Override
            public com.dianping.nvnetwork.Request request() {
                return request;
            }

            @Override
            public Observable<Response2> proceed(com.dianping.nvnetwork.Request r) {
                return Observable.just(answer);
            }
        }).toBlocking().single();
        assertTrue(passed == answer);
        assertEquals("{\"jobs\":[]}", report("t-net", 1).getString("response"));
    }

    /** The reported result of the task, waiting for it. */
    private JSONObject report(String taskId) throws Exception {
        return report(taskId, 0);
    }

    /** The index-th reported result of the task, waiting for it. */
    private JSONObject report(String taskId, int index) throws Exception {
        // Polls every 20 ms for up to ten seconds, restarting the count from skip each round so
        // matches seen on an earlier pass are not counted twice.
        long end = System.currentTimeMillis() + 10000;
        int skip = index;
        while (System.currentTimeMillis() < end) {
            index = skip;
            // The list is copied because reports may arrive on another thread while the loop runs.
            for (String body : new ArrayList<>(server.holmesReports)) {
                JSONArray list = new JSONArray(body);
                for (int i = 0; i < list.length(); i++) {
                    // The decrement only runs when the taskId matches, so index-- == 0 picks the
                    // index-th match in arrival order; with index 1 the first match drops it to 0
                    // and the second is returned.
                    if (taskId.equals(list.getJSONObject(i).getString("taskId")) && index-- == 0) {
                        return list.getJSONObject(i);
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no report of " + taskId + " in " + server.holmesReports);
    }
}
