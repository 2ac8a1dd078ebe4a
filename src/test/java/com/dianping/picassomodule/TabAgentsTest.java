/*
 * Checks the two tab-bar modules: PicassoTabAgent puts a bar above the modules of every tab and
 * scrolls to a tab's modules when it is tapped, while PicassoScrollTabAgent shows only the
 * selected tab's modules. setUp maps the module keys used in the scripts to RowAgent, so every
 * module below the bar is one tall row showing its host name. Each test caches a group script that
 * calls 'paintingTab', opens a page holding the tab agent, waits for the agent count to settle and
 * then lays out the list. It then reads the bar's titles, the agent names below the bar, the
 * selected tab or the scroll position. The service field is rebuilt and stopped around every test.
 */
package com.dianping.picassomodule;

import static com.dianping.picassocontroller.vc.PicassoVcListenerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.AgentBridge;
import com.dianping.agentsdk.framework.AgentHost;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.framework.WhiteBoard;
import com.dianping.agentsdk.manager.SectionRecyclerCellManager;
import com.dianping.gcdynamicmodule.views.ShieldTabView;
import com.dianping.picassocache.PicassoCache;
import com.dianping.shield.AgentsRegisterMapping;
import com.dianping.shield.framework.AgentEntry;
import com.dianping.shield.viewcell.ShieldViewCell;
import com.dianping.voyager.fragment.CommonShieldFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Tab bar modules of a shield page: their script paints the bar and names each tab's modules. */
@RunWith(RobolectricTestRunner.class)
public class TabAgentsTest {
    /**
     * A new service per test gives each test its own server and freshly initialised caches;
     * tearDown stops it.
     */
    private ScriptService service;

    /** A module of a tab page: one tall row showing its key. */
    public static class RowAgent extends HoloAgent {
        /**
         * Built once on first request, so every later call returns the same cell.
         */
        private AgentHost cell;

        public RowAgent(Fragment fragment, AgentBridge bridge, PageContainerInterface container) {
            super(fragment, bridge, container);
        }

        @Override
        public AgentHost getSectionCellInterface() {
            if (cell == null) {
                // One section with one row of one view type, so each module adds exactly one row
                // to the list.
                cell = new ShieldViewCell(getContext()) {
                    public int getSectionCount() { return 1; }
                    public int getRowCount(int section) { return 1; }
                    public int getViewType(int section, int row) { return 0; }
                    public View onCreateView(ViewGroup parent, int viewType) {
                        TextView view = new TextView(getContext());
                        // At 1500 px a row is taller than the 800 px list, so only one module fits
                        // on screen and reaching a later tab's module needs real scrolling.
                        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1500));
                        return view;
                    }
                    // The row shows the agent's host name, so list texts reveal which module each
                    // row belongs to.
                    public void updateView(View view, int section, int row, ViewGroup parent) {
                        ((TextView) view).setText(getHostName());
                    }
                };
            }
            return cell;
        }
    }

    @Before
    public void setUp() throws Exception {
        service = new ScriptService();
        // The tab scripts name these keys in moduleKeys; without the mapping no module could be
        // built for them.
        for (String key : new String[]{"job_open", "job_open_more", "job_done"}) {
            AgentsRegisterMapping.getInstance().registerAgent(key, RowAgent.class);
        }
    }

    @After
    public void tearDown() throws Exception {
        service.stop();
    }

    /** The group's one script in the script cache (the service's copies need the product's signature). */
    static void cacheScript(String group, String script) {
        // The script file is the group name plus ".js", and it is the group's only file.
        ScriptService.cache(group + ".js", script);
        PicassoCache.instance.saveGroup(group, new String[]{group + ".js"});
    }

    /**
     * Open has two module rows, job_open and job_open_more, and Done has one, job_done. An anchor
     * page thus gets the bar plus three modules, four agents, and a scroll page gets the bar plus
     * Open's two, three agents.
     */
    static final String TABS = "tabConfigs: [{title: 'Open', moduleKeys: [['job_open'], ['job_open_more']]},"
            + " {title: 'Done', moduleKeys: [['job_done']]}]";

    static CommonShieldFragment page(String group, Class<?> agentClass) {
        CommonShieldFragment page = new CommonShieldFragment();
        ArrayList<AgentEntry> row = new ArrayList<>(Collections.singletonList(new AgentEntry(group, agentClass)));
        page.setShieldConfigInfo(new ArrayList<>(Collections.singletonList(row)));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its agents can be read as soon as page
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    static List<HoloAgent> agents(CommonShieldFragment page) {
        // Index 0 is the tab agent that draws the bar; the modules of the tabs follow.
        return ((SectionRecyclerCellManager) page.getHostCellManager()).getAgents();
    }

    /** The modules below the bar. */
    static String modules(CommonShieldFragment page) {
        List<String> names = new ArrayList<>();
        for (HoloAgent agent : agents(page).subList(1, agents(page).size())) {
            names.add(agent.getHostName());
        }
        return names.toString();
    }

    static RecyclerView layout(CommonShieldFragment page) {
        RecyclerView list = find(page.getView(), RecyclerView.class);
        // An 800 px tall list, shorter than one RowAgent row, then an idled looper so pending
        // updates and scrolls are applied before the caller reads positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 800);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    static <T> T find(View view, Class<T> type) {
        // Depth-first search returning the first view of the type, or null when none is found
        // under view.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int n = 0; n < ((ViewGroup) view).getChildCount(); n++) {
                T found = find(((ViewGroup) view).getChildAt(n), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts shown under a view, in order. */
    static List<String> texts(View view, List<String> into) {
        // Unlike collect, hidden TextViews and hidden groups are skipped, so only titles actually
        // shown are listed.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int n = 0; n < ((ViewGroup) view).getChildCount(); n++) {
                texts(((ViewGroup) view).getChildAt(n), into);
            }
        }
        return into;
    }

    /** The tab (the view taking taps) showing this title. */
    static View tab(ShieldTabView bar, String title) {
        // collect includes hidden TextViews, so a tab is found whatever its visibility.
        List<TextView> all = new ArrayList<>();
        collect(bar, all);
        for (TextView text : all) {
            if (title.contentEquals(text.getText())) {
                View view = text;
                // The title text itself may not take taps, so the search climbs to the nearest
                // ancestor with a click listener.
                while (!view.hasOnClickListeners()) {
                    view = (View) view.getParent();
                }
                return view;
            }
        }
        // Reached only when no TextView in the bar shows the title.
        throw new AssertionError("no tab " + title);
    }

    static void tap(ShieldTabView bar, String title) {
        tab(bar, title).performClick();
        // Idling runs the work the click posted, such as replacing modules or scrolling, before
        // the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void collect(View view, List<TextView> into) {
        if (view instanceof TextView) {
            into.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int n = 0; n < ((ViewGroup) view).getChildCount(); n++) {
                collect(((ViewGroup) view).getChildAt(n), into);
            }
        }
    }

    @Test
    public void anchorTabBarScrollsToTheModulesOfTheTappedTab() throws Exception {
        // didSelectCallback names 'tapped', which records each selected tab's index; got_ returns
        // that record.
        cacheScript("Jobs/jobtabs", "var PM = require('@dp/picasso-module');\n"
                + "Picasso.controller(PM.module({ taps: [], onLoad: function () { Picasso.call('modulePainting', 'paintingTab',"
                + " {didSelectCallback: 'tapped', " + TABS + "}); },\n"
                + "  tapped: function (args) { this.taps.push(args.index); }, got_: function () { return this.taps; } }));");
        CommonShieldFragment page = page("Jobs/jobtabs", PicassoTabAgent.class);
        PicassoTabAgent agent = (PicassoTabAgent) agents(page).get(0);
        // the bar, then the modules of every tab below it
        waitFor(() -> agents(page).size() == 4);
        RecyclerView list = layout(page);
        ShieldTabView bar = (ShieldTabView) list.getChildAt(0);
        assertEquals("[Open, Done]", texts(bar, new ArrayList<String>()).toString());
        assertEquals("[0.0.0.0job_open, 0.0.0.1job_open_more, 0.0.1.0job_done]", modules(page));

        tap(bar, "Done");
        // Done is the second tab, so its index 1 is recorded.
        waitFor(() -> "[1]".equals(agent.getTabHost().syncCallControllerMethod("got_")));
        list = layout(page);
        // Position 0 is the bar and positions 1 to 3 are the three module rows, so position 3 is
        // job_done.
        View done = list.getLayoutManager().findViewByPosition(3);
        assertEquals("0.0.1.0job_done", ((TextView) done).getText().toString());
        // The tap scrolled job_done's row to sit right below the bar, at a top equal to the bar's
        // height.
        assertEquals(bar.getHeight(), done.getTop());
    }

    @Test
    public void scrollTabBarShowsTheModulesOfTheTappedTab() throws Exception {
        // A plain controller without PM.module and without a select callback.
        cacheScript("Jobs/jobpages", "Picasso.controller({ onLoad: function () {"
                + " Picasso.call('modulePainting', 'paintingTab', {" + TABS + "}); } });");
        CommonShieldFragment page = page("Jobs/jobpages", PicassoScrollTabAgent.class);
        // Three agents: the bar and Open's two modules, since only the selected tab's modules are
        // built.
        waitFor(() -> agents(page).size() == 3);
        RecyclerView list = layout(page);
        ShieldTabView bar = (ShieldTabView) list.getChildAt(0);
        assertEquals("[Open, Done]", texts(bar, new ArrayList<String>()).toString());
        assertEquals("[0.0.0.0job_open, 0.0.1.0job_open_more]", modules(page));

        tap(bar, "Done");
        // Tapping replaces the modules below the bar with Done's, read straight from the agent
        // list.
        assertEquals("[0.0.0.0job_done]", modules(page));
        list = layout(page);
        // The laid-out list shows the two titles of the bar, then Done's one row.
        assertEquals("[Open, Done, 0.0.0.0job_done]", texts(list, new ArrayList<String>()).toString());
    }

    @Test
    public void anchorTabBarFollowsThePageAndPassesOverAnEmptyTab() throws Exception {
        // The middle tab has no moduleKeys, so it adds no modules.
        cacheScript("Jobs/jobanchors", "var PM = require('@dp/picasso-module');\n"
                + "Picasso.controller(PM.module({ onLoad: function () { Picasso.call('modulePainting', 'paintingTab', {"
                + " tabConfigs: [{title: 'Open', moduleKeys: [['job_open'], ['job_open_more']]}, {title: 'Later'},"
                + " {title: 'Done', moduleKeys: [['job_done']]}]}); } }));");
        CommonShieldFragment page = page("Jobs/jobanchors", PicassoTabAgent.class);
        // Still four agents: the bar and three modules, 'Later' adding none.
        waitFor(() -> agents(page).size() == 4);
        RecyclerView list = layout(page);
        ShieldTabView bar = (ShieldTabView) list.getChildAt(0);
        assertEquals("[Open, Later, Done]", texts(bar, new ArrayList<String>()).toString());
        assertTrue(tab(bar, "Open").isSelected());

        // a tab with no modules has nothing to scroll to
        tap(bar, "Later");
        list = layout(page);
        // With no modules for 'Later', the list is not scrolled and stays at offset 0.
        assertEquals(0, list.computeVerticalScrollOffset());

        // the page scrolled until Done's module is under the bar: Done is selected
        for (int n = 0; n < 200 && (list.getLayoutManager().findViewByPosition(3) == null
                || list.getLayoutManager().findViewByPosition(3).getTop() > bar.getHeight()); n++) {
            // Scrolls 40 px per step, for at most 200 steps, until job_done's row at position 3 is
            // laid out with its top at or above the bar's bottom.
            list.scrollBy(0, 40);
            list = layout(page);
        }
        // Selection follows the scroll: Done becomes selected and Open loses it without any tap.
        assertTrue(tab(bar, "Done").isSelected());
        assertTrue(!tab(bar, "Open").isSelected());
    }

    @Test
    public void scrollTabPagesComeFromTheirConfigKeyWithTheirOwnWhiteBoards() throws Exception {
        // the page module config names the modules of "job_done_page"
        com.dianping.model.KV kv = new com.dianping.model.KV();
        kv.key = "job_done_page";
        // The value is a JSON array of rows of module keys: one row holding job_done.
        kv.value = "[[\"job_done\"]]";
        com.dianping.eunomia.ModulesConfig config = new com.dianping.eunomia.ModulesConfig();
        config.configs = new com.dianping.model.KV[]{kv};
        // The cache entry's name carries the app's version code, so the config is saved under that
        // exact name.
        String name = "moduleconfiglist_" + com.dianping.eunomia.ModuleConfigManager.getInstance().getVersionCode();
        com.dianping.cache.CacheManager.getInstance().saveParcelable(name, null, config, 31539600000L, false);
        // Waits until the saved config can be found before the page is opened.
        waitFor(() -> com.dianping.cache.CacheManager.getInstance().exists(name, null, 31539600000L));

        // selectIndex 1 starts on Done. Done has both a configKey and moduleKeys, and the test
        // expects job_done from its config rather than job_open_more. 'Later' has a configKey
        // naming no modules and no moduleKeys, and 'Ask' names a script module key.
        cacheScript("Jobs/jobdesk", "var PM = require('@dp/picasso-module');\n"
                + "Picasso.controller(PM.module({ onLoad: function () { Picasso.call('modulePainting', 'paintingTab', {"
                + " selectIndex: 1, independentWhiteBoard: true, tabConfigs: [{title: 'Open', moduleKeys: [['job_open']]},"
                + " {title: 'Done', configKey: 'job_done_page', moduleKeys: [['job_open_more']]},"
                + " {title: 'Later', configKey: 'job_no_page'}, {title: 'Ask', moduleKeys: [['Jobs/asked']]}]}); } }));");
        CommonShieldFragment page = page("Jobs/jobdesk", PicassoScrollTabAgent.class);
        // Two agents: the bar and the one module of Done's page.
        waitFor(() -> agents(page).size() == 2);
        ShieldTabView bar = (ShieldTabView) layout(page).getChildAt(0);
        assertTrue(tab(bar, "Done").isSelected());
        assertEquals("[0.0.0.0job_done]", modules(page));
        WhiteBoard done = agents(page).get(1).getWhiteBoard();
        // With independentWhiteBoard each tab's modules get a white board of their own, not the
        // page's.
        assertTrue(done != page.getWhiteBoard());

        tap(bar, "Open");
        assertEquals("[0.0.0.0job_open]", modules(page));
        // The module built for Open has a white board that is neither Done's nor the page's.
        assertTrue(agents(page).get(1).getWhiteBoard() != done && agents(page).get(1).getWhiteBoard() != page.getWhiteBoard());

        // a config key naming no modules, and no module keys: the tab's page is empty
        tap(bar, "Later");
        assertEquals("[]", modules(page));
        assertTrue(tab(bar, "Later").isSelected());

        // a Picasso module of a tab's page is known by its own key, its place in the page dropped
        tap(bar, "Ask");
        // The key returned is the module's own key, 'Jobs/asked', without a position prefix.
        assertEquals("Jobs/asked", com.dianping.picassomodule.utils.PMUtils.getModuleKeyByHoloAgent(agents(page).get(1)));
    }

    @Test
    public void noBarWithoutAScriptOrWithFewerTabsThanAsked() throws Exception {
        // the page names a group the script service doesn't have
        CommonShieldFragment empty = page("Jobs/nojobs", PicassoTabAgent.class);
        PicassoTabAgent agent = (PicassoTabAgent) agents(empty).get(0);
        // The tab host is set even though the group is missing, so the test waits for it before
        // checking the query.
        waitFor(() -> agent.getTabHost() != null);
        // The first query the server recorded asked for this group.
        assertEquals("Jobs/nojobs", new org.json.JSONArray(service.server.queries.get(0)).getJSONObject(0).getString("group"));
        // Gives the failed load time to settle before checking that nothing was drawn.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // No sections and no other agents: the page has no bar and no modules.
        assertEquals(0, agent.getSectionCellInterface().getSectionCount());
        assertEquals(1, agents(empty).size());

        // two tabs where three are asked for: the selected tab's modules come without a bar
        cacheScript("Jobs/fewjobs", "Picasso.controller({ onLoad: function () { Picasso.call('modulePainting', 'paintingTab',"
                + " {minShowTabCount: 3, " + TABS + "}); } });");
        CommonShieldFragment page = page("Jobs/fewjobs", PicassoScrollTabAgent.class);
        // Three agents: the tab agent and Open's two modules, Open being the selected tab.
        waitFor(() -> agents(page).size() == 3);
        // The tab agent draws no section, so no bar is shown.
        assertEquals(0, agents(page).get(0).getSectionCellInterface().getSectionCount());
        // The list's first child is a module row's TextView, not a ShieldTabView.
        assertTrue(layout(page).getChildAt(0) instanceof TextView);
    }
}
