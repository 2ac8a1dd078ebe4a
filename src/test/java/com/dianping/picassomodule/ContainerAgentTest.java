package com.dianping.picassomodule;

import static com.dianping.picassocontroller.vc.PicassoVcListenerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.picassocache.CacheItem;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassoclient.PicassoClient;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.shield.framework.AgentEntry;
import com.dianping.voyager.fragment.CommonShieldFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import servers.PicassoBundleServer;

/** A container module of a shield page: its script comes from the script service and runs on the agent's module host. */
@RunWith(RobolectricTestRunner.class)
public class ContainerAgentTest {
    private PicassoBundleServer server;

    @Before
    public void setUp() throws Exception {
        server = new PicassoBundleServer();
        com.dianping.a.a().setHost("mapi.service.example", server.base());
        com.dianping.a.a().setHost("storage.example", server.base());
        Field initialized = com.dianping.cache.CacheManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        com.dianping.cache.CacheManager.init(RuntimeEnvironment.getApplication());
        PicassoClient.getInstance().init(RuntimeEnvironment.getApplication());
        PicassoClient.getInstance().firstRequest = true;
    }

    @After
    public void tearDown() throws Exception {
        // the client's update request for the group is answered before the server goes
        waitFor(() -> !server.queries.isEmpty());
        Thread.sleep(300);
        com.dianping.cache.CacheManager.getInstance().clear("picasso", true, false);
        com.dianping.cache.CacheManager.getInstance().clear("picasso_group_new", true, false);
        com.dianping.a.a().setHost("mapi.service.example", null);
        com.dianping.a.a().setHost("storage.example", null);
        server.stop();
    }

    static JSONObject got(PicassoVCHost host) throws Exception {
        return new JSONObject((String) new org.json.JSONTokener(host.syncCallControllerMethod("got_")).nextValue());
    }

    @Test
    public void containerScriptReadsTheBoardAndWaitsForLogin() throws Exception {
        // the page's script and its group are in the script cache (the service's copies need the product's signature)
        CacheItem item = new CacheItem();
        item.key = "Jobs/picassocontainer_jobs.js";
        item.filePath = "c1";
        item.md5 = "Picasso.controller({ got: {},\n"
                + "  board: function () { var self = this; Picasso.call('moduleMainBoard', 'get', {keys: ['cx']},"
                + " function (d, e) { self.got.board = e + ':' + JSON.stringify(d); }); },\n"
                + "  login: function () { var self = this; Picasso.call('moduleLogin', 'login', {},"
                + " function (d, e) { self.got.login = e; }); },\n"
                + "  got_: function () { return JSON.stringify(this.got); } });";
        item.url = "1700000000000";
        PicassoCache.instance.saveCacheItem(item);
        PicassoCache.instance.saveGroup("Jobs/picassocontainer_jobs", new String[]{"Jobs/picassocontainer_jobs.js"});

        CommonShieldFragment page = new CommonShieldFragment();
        ArrayList<AgentEntry> row = new ArrayList<>(Collections.singletonList(new AgentEntry("Jobs/picassocontainer_jobs", PicassoContainerAgent.class)));
        page.setShieldConfigInfo(new ArrayList<>(Collections.singletonList(row)));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        Field field = CommonShieldFragment.class.getDeclaredField("agents");
        field.setAccessible(true);
        PicassoContainerAgent agent = (PicassoContainerAgent) ((List<HoloAgent>) field.get(page)).get(0);
        waitFor(() -> agent.getContainerHost() != null);
        PicassoVCHost host = agent.getContainerHost();

        host.callControllerMethod("board");
        waitFor(() -> got(host).has("board"));
        JSONObject got = got(host);
        assertTrue(got.getString("board").startsWith("success_complete:{"));
        assertEquals(agent.fingerPrint(), new JSONObject(got.getString("board").substring("success_complete:".length())).getString("cx"));

        // not logged in: the answer waits for the login screen's outcome on the page's whiteboard
        host.callControllerMethod("login");
        waitFor(() -> {
            page.getWhiteBoard().queryMessage("qm_login", true);
            return got(host).has("login");
        });
        assertEquals("success_complete", got(host).getString("login"));
    }
}
