/*
 * Puts a container module's script into the script cache, builds a shield page with one
 * PicassoContainerAgent for that group, and drives the script through the agent's container host.
 * The script calls the moduleMainBoard and moduleLogin bridges and records each callback under
 * "got", and the test polls "got_" to read those records. A ScriptService is started before each
 * test and stopped after it. The login answer arrives only after the page's whiteboard message
 * "qm_login" has been queried, so the test queries it inside its wait loop.
 */
package com.dianping.picassomodule;

import static com.dianping.picassocontroller.vc.PicassoVcListenerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.picassocache.PicassoCache;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A container module of a shield page: its script comes from the script service and runs on the agent's module host. */
@RunWith(RobolectricTestRunner.class)
public class ContainerAgentTest {
    /**
     * Created in setUp and stopped in tearDown, so each test gets its own script service.
     */
    private ScriptService service;

    @Before
    public void setUp() throws Exception {
        service = new ScriptService();
    }

    @After
    public void tearDown() throws Exception {
        service.stop();
    }

    /**
     * "got_" returns the JSON text of a JS string, so JSONTokener first unquotes it to the inner
     * text, which is then parsed as the object of recorded answers.
     */
    static JSONObject got(PicassoVCHost host) throws Exception {
        return new JSONObject((String) new org.json.JSONTokener(host.syncCallControllerMethod("got_")).nextValue());
    }

    @Test
    public void containerScriptReadsTheBoardAndWaitsForLogin() throws Exception {
        // the page's script and its group are in the script cache (the service's copies need the product's signature)
        ScriptService.cache("Jobs/picassocontainer_jobs.js", "Picasso.controller({ got: {},\n"
                + "  board: function () { var self = this; Picasso.call('moduleMainBoard', 'get', {keys: ['cx']},"
                + " function (d, e) { self.got.board = e + ':' + JSON.stringify(d); }); },\n"
                + "  login: function () { var self = this; Picasso.call('moduleLogin', 'login', {},"
                + " function (d, e) { self.got.login = e; }); },\n"
                + "  got_: function () { return JSON.stringify(this.got); } });");
        // Registers the group so that the agent entry's name resolves to this one cached script
        // file.
        PicassoCache.instance.saveGroup("Jobs/picassocontainer_jobs", new String[]{"Jobs/picassocontainer_jobs.js"});

        CommonShieldFragment page = new CommonShieldFragment();
        // A single row holding a single entry; its name must match the group saved above.
        ArrayList<AgentEntry> row = new ArrayList<>(Collections.singletonList(new AgentEntry("Jobs/picassocontainer_jobs", PicassoContainerAgent.class)));
        page.setShieldConfigInfo(new ArrayList<>(Collections.singletonList(row)));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its agents exist before reflection
        // reads them below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        // The agents are read from the fragment's private "agents" field; index 0 is the container
        // agent because the config has only that entry.
        Field field = CommonShieldFragment.class.getDeclaredField("agents");
        field.setAccessible(true);
        PicassoContainerAgent agent = (PicassoContainerAgent) ((List<HoloAgent>) field.get(page)).get(0);
        // The container host is set asynchronously, so the test waits for it before calling into
        // the script.
        waitFor(() -> agent.getContainerHost() != null);
        PicassoVCHost host = agent.getContainerHost();

        host.callControllerMethod("board");
        waitFor(() -> got(host).has("board"));
        JSONObject got = got(host);
        // The script records the board answer as status, ':' and the JSON of the data, so a
        // success must be followed by an object.
        assertTrue(got.getString("board").startsWith("success_complete:{"));
        // The "cx" value the main board answers must equal the agent's fingerPrint.
        assertEquals(agent.fingerPrint(), new JSONObject(got.getString("board").substring("success_complete:".length())).getString("cx"));

        // not logged in: the answer waits for the login screen's outcome on the page's whiteboard
        host.callControllerMethod("login");
        // Each poll queries "qm_login" on the page's whiteboard, which supplies the login outcome
        // the bridge waits for, and then checks whether the login callback has been recorded.
        waitFor(() -> {
            page.getWhiteBoard().queryMessage("qm_login", true);
            return got(host).has("login");
        });
        assertEquals("success_complete", got(host).getString("login"));
    }
}
