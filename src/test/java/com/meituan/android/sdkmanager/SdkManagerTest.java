/*
 * One test points the SDK manage client at a local ApiServer and scripts the answers for
 * /sdk/manage. The check helper runs the manager for the share SDK and pumps the main looper until
 * the callback fires or the waits run out. A version the server turns down delivers the server's
 * tip to the callback and as a toast, while an available answer or a 500 leaves the callback
 * silent but still makes a request.
 */
package com.meituan.android.sdkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import servers.ApiServer;

/** The SDK version check against the SDK config server (a local stand-in). */
@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {

    @Test
    public void aTurnedDownVersionShowsTheServersTip() throws Exception {
        ApiServer server = new ApiServer();
        // The host is set before any check so the client's requests reach the local server.
        SdkManageClient.host = server.url("/");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            server.json("/sdk/manage", 200, "{\"available\":false,\"tip\":\"请升级分享组件\"}");
            assertEquals("请升级分享组件", check(activity, "4.0.0.7", 500));
            assertEquals("请升级分享组件", ShadowToast.getTextOfLatestToast());
            String query = server.last().target;
            // The query names the SDK and the version being checked.
            assertTrue(query, query.startsWith("/sdk/manage?") && query.contains("sdk=share-sdk") && query.contains("version=4.0.0.7"));

            // a version that may run, or no answer, lets the SDK run: the caller hears nothing
            server.json("/sdk/manage", 200, "{\"available\":true}");
            assertEquals("none yet", check(activity, "4.0.0.8", 50));
            // The request count climbing to 2 and then 3 shows that each check still asked the
            // server even though the callback stayed silent.
            assertEquals(2, server.requests().size());
            server.json("/sdk/manage", 500, "{}");
            assertEquals("none yet", check(activity, "4.0.0.8", 50));
            assertEquals(3, server.requests().size());
        } finally {
            server.stop();
        }
    }

    /**
     * Starts from the sentinel "none yet" and loops up to the given number of waits, sleeping 10
     * ms and idling the main looper each time so posted callbacks run; 500 waits allow about 5 s
     * and 50 about 0.5 s.
     */
    private static String check(Activity activity, String version, int waits) throws InterruptedException {
        final AtomicReference<String> tip = new AtomicReference<>("none yet");
        SdkManager.getInstance("share-sdk").check(activity, version, new SdkManager.Callback() {
            @Override
            protected void onResult(String result) {
                tip.set(result);
            }
        });
        for (int i = 0; i < waits && "none yet".equals(tip.get()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return tip.get();
    }
}
