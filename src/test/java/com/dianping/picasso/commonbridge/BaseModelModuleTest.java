package com.dianping.picasso.commonbridge;

import static com.dianping.picassocontroller.vc.PicassoVcListenerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dianping.ApiHostConfig;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.mainboard.MainBoard;
import com.dianping.nvnetwork.NVNetwork;
import com.dianping.picassocontroller.vc.PicassoVcListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servers.ApiServer;

/** A page script GETs JSON through the "baseModel" bridge (NV service started at launch); the request carries the analysis parameters. */
@RunWith(RobolectricTestRunner.class)
public class BaseModelModuleTest {

    @Test
    public void scriptGetsData() throws Exception {
        ApiServer server = new ApiServer();
        try {
            String url = server.json("/api/card", 200, "{\"code\":0,\"data\":{\"title\":\"Hi\"}}");
            // the NV stack is started by PicassoClient's first script request (PicassoClientTest); here directly
            if (!NVNetwork.isInitialized()) {
                NVNetwork.init(RuntimeEnvironment.getApplication(), 1, 200001, "picasso", false, () -> "");
            }
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            final PicassoVcListener vc = new PicassoVcListener(activity, "Picasso.controller({ got: '',\n"
                    + "  load: function () { var self = this; Picasso.call('baseModel', 'getRequest', { url: '" + url + "', param: { id: '3' } },"
                    + " function (d, e) { self.got = e + ':' + (e == 'fail' ? JSON.stringify(d) : d.title); }); },\n"
                    + "  got_: function () { return this.got; } });",
                    new JSONBuilder().toJSONObject(), new JSONBuilder().toJSONObject());
            vc.onLoad();
            vc.callControllerMethod("load");
            waitFor(() -> String.valueOf(vc.syncCallControllerMethod("got_")).contains(":"));
            assertEquals("\"success_complete:Hi\"", vc.syncCallControllerMethod("got_"));
            String target = server.last().target;
            assertTrue(target, target.startsWith("/api/card?id=3&") && target.contains("utm_medium=android") && target.contains("__reqTraceID="));
            vc.onDestroy();
        } finally {
            server.stop();
        }
    }

    @Test
    public void loginGoesOnlyToTheServiceHost() throws Exception {
        ApiServer server = new ApiServer();
        try {
            String url = server.json("/api/card", 200, "{\"code\":0,\"data\":{\"title\":\"Hi\"}}");
            if (!NVNetwork.isInitialized()) {
                NVNetwork.init(RuntimeEnvironment.getApplication(), 1, 200001, "picasso", false, () -> "");
            }
            MainBoard.getInstance().userId = 7;
            MainBoard.getInstance().token = "tok-1";
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            final PicassoVcListener vc = new PicassoVcListener(activity, "Picasso.controller({ got: 0,\n"
                    + "  load: function () { var self = this; Picasso.call('baseModel', 'getRequest', { url: '" + url + "' },"
                    + " function (d, e) { self.got++; }); },\n"
                    + "  got_: function () { return this.got; } });",
                    new JSONBuilder().toJSONObject(), new JSONBuilder().toJSONObject());
            vc.onLoad();
            // The service host is not set to this server: it is another host, so the request goes without the login.
            vc.callControllerMethod("load");
            waitFor(() -> server.requests().size() == 1);
            String target = server.last().target;
            assertTrue(target, target.contains("utm_medium=android") && !target.contains("token=") && !target.contains("userid="));
            // Set to this server, it is the service host and gets the login.
            ApiHostConfig.getInstance().setHost("service.example", server.url(""));
            vc.callControllerMethod("load");
            waitFor(() -> server.requests().size() == 2);
            target = server.last().target;
            assertTrue(target, target.contains("userid=7") && target.contains("token=tok-1"));
            vc.onDestroy();
        } finally {
            ApiHostConfig.getInstance().setHost("service.example", null);
            MainBoard.getInstance().userId = 0;
            MainBoard.getInstance().token = null;
            server.stop();
        }
    }
}
