package com.dianping.picassomodule;

import static com.dianping.picassocontroller.vc.PicassoVcListenerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dianping.picassocache.PicassoCache;
import com.dianping.picassoclient.PicassoClient;
import com.dianping.shield.component.widgets.container.CommonPageContainer;
import com.dianping.shield.framework.AgentEntry;
import com.dianping.voyager.fragment.CommonShieldFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A module of a shield page run by its script (built with the module library), whose cells are drawn by the group's cell scripts. */
@RunWith(RobolectricTestRunner.class)
public class PicassoAgentTest {
    private static final String MODULE = "Jobs/jobs_list";
    /** A cell script: its title from the cell's data, and a count the module can raise with an event. */
    private static final String CELL = "Picasso.controller({ hits: 0,\n"
            + "  layout: function () { return { type: 'text', width: 300, height: 40, text: this.initData.viewData.title + ':' + this.hits }; },\n"
            + "  hit: function (d) { this.hits += d.n; this.needLayout(); } });";

    private ScriptService service;
    private ActivityController<FragmentActivity> activity;

    @Before
    public void setUp() throws Exception {
        service = new ScriptService();
    }

    @After
    public void tearDown() throws Exception {
        service.stop();
    }

    /** The module script and the cell script in the script cache, as the group MODULE. */
    static void cacheGroup(String moduleScript) {
        ScriptService.cache(MODULE + ".js", "var PM = require('@dp/picasso-module');\nPicasso.controller(PM.module(" + moduleScript + "));");
        ScriptService.cache("Jobs/cell.js", CELL);
        PicassoCache.instance.saveGroup(MODULE, new String[]{MODULE + ".js", "Jobs/cell.js"});
    }

    /** A shield page with one row: the module, served by PicassoAgent. */
    PicassoAgent openPage() throws Exception {
        CommonShieldFragment page = new CommonShieldFragment();
        ArrayList<AgentEntry> row = new ArrayList<>(Collections.singletonList(new AgentEntry(MODULE, PicassoAgent.class)));
        page.setShieldConfigInfo(new ArrayList<>(Collections.singletonList(row)));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        Field field = CommonShieldFragment.class.getDeclaredField("agents");
        field.setAccessible(true);
        return (PicassoAgent) ((List<?>) field.get(page)).get(0);
    }

    static RecyclerView list(PicassoAgent agent) {
        RecyclerView list = ((CommonPageContainer) agent.getPageContainer()).getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** The texts the page's list shows, row by row. */
    static String rows(PicassoAgent agent) {
        RecyclerView list = list(agent);
        List<String> texts = new ArrayList<>();
        for (int n = 0; n < list.getChildCount(); n++) {
            texts.add(texts(list.getChildAt(n)));
        }
        return texts.toString();
    }

    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int n = 0; n < ((ViewGroup) view).getChildCount(); n++) {
                out.append(texts(((ViewGroup) view).getChildAt(n)));
            }
        }
        return out.toString();
    }

    static String got(PicassoAgent agent) throws Exception {
        return (String) new org.json.JSONTokener(agent.getHost().syncCallControllerMethod("got_")).nextValue();
    }

    @Test
    public void moduleScriptPaintsCellsThatTheGroupsCellScriptsDraw() throws Exception {
        cacheGroup("{ onLoad: function () { Picasso.call('modulePainting', 'painting', {sectionInfos: [{cellInfos: [\n"
                + "    {identifier: 'c1', type: 0, viewType: 1, jsName: 'cell', data: JSON.stringify({title: this.moduleName})},\n"
                + "    {identifier: 'c2', type: 0, viewType: 1, jsName: 'cell', data: JSON.stringify({title: 'Cook'})}]}]}); } }");
        PicassoAgent agent = openPage();

        waitFor(() -> rows(agent).equals("[" + MODULE + ":0, Cook:0]"));
        assertEquals("[" + MODULE + ":0, Cook:0]", rows(agent));
    }

    @Test
    public void pageLifecycleRetryRefreshAndPaintsReachTheModuleAndItsEventsReachACell() throws Exception {
        cacheGroup("{ log: [],\n"
                + "  paint: function (s) { Picasso.call('modulePainting', 'painting', s); },\n"
                + "  onLoad: function () { this.paint({loadingStatus: 2}); },\n"
                + "  onPageAppear: function () { this.log.push('appear'); },\n"
                + "  onPageDisappear: function () { this.log.push('disappear'); },\n"
                + "  retryForLoadingFail: function () { this.log.push('retry');\n"
                + "    this.paint({sectionInfos: [{cellInfos: [{identifier: 'c1', type: 0, viewType: 1, jsName: 'cell', data: '{\"title\":\"Cook\"}'}]}]}); },\n"
                + "  onPaintSuccess: function () { this.log.push('painted');\n"
                + "    Picasso.call('modulePainting', 'sendEvent', {identifier: 'c1', method: 'hit', data: {n: 2}}); },\n"
                + "  onRefresh: function () { this.log.push('refresh'); this.paint({loadingStatus: 1}); },\n"
                + "  got_: function () { return this.log.join(','); } }");
        PicassoAgent agent = openPage();

        // the module failed to load its data: one row to tap for a retry
        waitFor(() -> rows(agent).equals("[加载失败，点击重试]"));
        list(agent).getChildAt(0).performClick();
        // the retry paints the cell; after the paint the module's event reaches the cell's controller
        waitFor(() -> rows(agent).equals("[Cook:2]"));

        agent.getWhiteBoard().putBoolean("refresh", true);
        waitFor(() -> list(agent).getChildAt(0) instanceof ProgressBar);
        activity.pause();
        waitFor(() -> got(agent).endsWith("disappear"));
        assertEquals("appear,retry,painted,refresh,disappear", got(agent));
    }

    @Test
    public void groupThatCannotBeFetchedIsQueriedAgainOnRefresh() throws Exception {
        // the script service can't be reached, and nothing is cached
        com.dianping.ApiHostConfig.getInstance().setHost("mapi.service.example", "http://127.0.0.1:1");
        PicassoAgent agent = openPage();
        waitFor(() -> ShadowLog.getLogsForTag("picassomodule").stream().anyMatch(l -> l.msg.contains("load failed:" + MODULE)));
        assertNull(agent.getHost());
        assertEquals("[]", rows(agent));

        // reachable again, and the group is now at hand: the page's refresh fetches it
        com.dianping.ApiHostConfig.getInstance().setHost("mapi.service.example", service.server.base());
        cacheGroup("{ onLoad: function () { Picasso.call('modulePainting', 'painting', {isEmpty: true, emptyMessage: 'no jobs yet'}); } }");
        PicassoClient.getInstance().firstRequest = true;
        agent.getWhiteBoard().putBoolean("refresh", true);
        waitFor(() -> rows(agent).equals("[no jobs yet]"));
        assertEquals(MODULE, new org.json.JSONArray(service.server.queries.get(0)).getJSONObject(0).getString("group"));
    }
}
