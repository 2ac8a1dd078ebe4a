/*
 * Tests ad feedback against a test server that records each request as text. The assertions read
 * that text as the method and path, then a client identifier, then the body, separated by " | ".
 * With a host app package installed in the shadow package manager, sending feedback must produce a
 * form post and then a ping to the tracking URL, both tagged with that app's version. Without a
 * host app, the context-based client builds no request.
 */
package com.soldedor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.soldedor.ad.feedback.FeedbackSender;
import com.soldedor.ad.network.AdRequest;
import com.soldedor.ad.network.MidasHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import servers.AdServer;

/** Ad feedback through the Midas ad client, against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackSenderTest {
    private AdServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        // Points the static host at this test's server before every test, so each feedback post in
        // this class is recorded there.
        FeedbackSender.host = server.url();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void feedbackIsPostedAndTrackingUrlsPinged() throws Exception {
        PackageInfo host = new PackageInfo();
        host.packageName = "com.dianping.v1";
        host.versionName = "10.2";
        // The installed package supplies version 10.2, which shows up as dianping/10.2 in both
        // recorded requests below.
        shadowOf(context.getPackageManager()).installPackage(host);

        new FeedbackSender(context).send("fb-1", 2, Arrays.asList(server.url() + "/track?id=9"),
                Collections.singletonMap("pos", "3"));
        // Polls up to 100 times at 50 ms intervals, about five seconds in all, and stops as soon
        // as both requests are recorded.
        for (int i = 0; i < 100 && server.hits.size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, server.hits.size());
        String post = server.hits.get(0);
        assertTrue(post, post.startsWith("POST /feedback | dianping/10.2(Android;Android "));
        // The form body holds the feedback id, then act, then each extra parameter, in that order.
        assertTrue(post, post.endsWith("| feedback=fb-1&act=2&pos=3"));
        assertTrue(server.hits.get(1).startsWith("GET /track?id=9 | dianping/10.2"));
    }

    @Test
    public void withoutAHostAppNoRequestIsBuilt() {
        // Neither host app is installed, so the User-Agent lookup fails and nothing is sent.
        assertNull(new MidasHttpClient(context).execute(new AdRequest(server.url() + "/ad", null, null, null), null));
        // The no-argument client does send and gets 204 back; a total of one hit shows that the
        // context client above sent nothing.
        assertEquals(204, new MidasHttpClient().execute(new AdRequest(server.url() + "/ad", null, null, null), null).getCode());
        assertEquals(1, server.hits.size());
    }
}
