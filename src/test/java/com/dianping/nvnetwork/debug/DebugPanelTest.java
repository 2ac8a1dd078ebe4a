/*
 * Attaches the network debug panel to an activity and checks three things: it counts HTTP
 * outcomes, one of its buttons switches the network channel, and its close button removes it.
 * Requests go through NVDefaultNetworkService to a local MapiServer that answers 200 on one path
 * and 500 on another. The panel is found among the views Robolectric's window manager holds.
 * tearDown stops the server and resets the shark status that the channel button changes.
 */
package com.dianping.nvnetwork.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NVNetwork;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.debugpanel.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import servers.MapiServer;

@RunWith(RobolectricTestRunner.class)
public class DebugPanelTest {
    private final MapiServer server = com.dianping.dataservice.MApiServiceTest.server();

    @After
    public void tearDown() {
        server.stop();
        NVNetwork.setSharkStatus(-1);
    }

    /**
     * Searches the window manager's views for the panel. A null result also serves to check that
     * the panel has been closed.
     */
    private static View panel(Activity activity) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        for (View v : views) {
            if (v instanceof DebugPanelView) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void panelCountsHttpRequestsSwitchesChannelAndCloses() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FloatingWindowManager.attach(activity);
        View panel = panel(activity);
        assertTrue(NVNetwork.isDebug());
        assertTrue(panel != null);

        // The DebugManager counters are static and may already hold counts from earlier requests,
        // so the check is relative to the count taken here.
        int before = DebugManager.httpSucceededCount;
        server.answer("/ok", 200, new byte[]{1});
        server.answer("/bad", 500, new byte[0]);
        NVDefaultNetworkService service = new NVDefaultNetworkService.Builder(activity).build();
        assertTrue(service.execSync(Request.get(server.base() + "/ok")).isSuccess());
        assertFalse(service.execSync(Request.get(server.base() + "/bad")).isSuccess());
        // The panel text is updated on the main thread, so queued messages are run before it is
        // read.
        ShadowLooper.idleMainLooper();

        // Only the 200 response counts as a success; the 500 does not.
        assertEquals(before + 1, DebugManager.httpSucceededCount);
        String http = ((TextView) panel.findViewById(R.id.view_nvnetwork_dp_tv_shark_http_info)).getText().toString();
        // The label has the form "shark(http):total/succeeded/failed".
        assertEquals("shark(http):" + DebugManager.httpRequestCount + "/" + DebugManager.httpSucceededCount + "/"
                + DebugManager.httpFailedCount, http);

        panel.findViewById(R.id.view_nvnetwork_dp_tv_all_cip).performClick();
        // The "all cip" button sets the shark status to 2.
        assertEquals(2, NVNetwork.getSharkStatus());

        panel.findViewById(R.id.view_nvnetwork_dp_iv_close).performClick();
        assertTrue(panel(activity) == null);
    }
}
