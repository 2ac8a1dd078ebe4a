package com.dianping.picasso.commonbridge;

import static com.dianping.picassocontroller.vc.PicassoVcListenerTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.vc.PicassoVcListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import servers.MapiServer;

/** A page script fetches API data through the "mapi" bridge; the JSON text of the answer reaches it. */
@RunWith(RobolectricTestRunner.class)
public class MapiModuleTest {

    @Test
    public void scriptFetchesData() throws Exception {
        MapiServer server = new MapiServer();
        try {
            server.answer("/picasso/card.bin", 200, MapiServer.Archive.object(1, "data", "{\"title\":\"Hi\"}"));
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            final PicassoVcListener vc = new PicassoVcListener(activity, "Picasso.controller({ got: '',\n"
                    + "  load: function () { var self = this; Picasso.call('mapi', 'fetch', { url: '" + server.base() + "/picasso/card.bin', params: { id: 3 } },"
                    + " function (d, e) { self.got = e + ':' + (e == 'fail' ? JSON.stringify(d) : d.title); }); },\n"
                    + "  got_: function () { return this.got; } });",
                    new JSONBuilder().toJSONObject(), new JSONBuilder().toJSONObject());
            vc.onLoad();
            vc.callControllerMethod("load");
            waitFor(() -> String.valueOf(vc.syncCallControllerMethod("got_")).contains(":"));
            assertEquals("\"success_complete:Hi\"", vc.syncCallControllerMethod("got_"));
            assertEquals("id=3", server.received.get(0).query);
            assertEquals("no-js", server.received.get(0).headers.get("picasso"));
            vc.onDestroy();
        } finally {
            server.stop();
        }
    }
}
