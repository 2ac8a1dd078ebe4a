package com.dianping.picassomodule.fragments;

import static com.dianping.picassocontroller.vc.PicassoVcListenerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassomodule.PicassoAgent;
import com.dianping.picassomodule.ScriptService;
import com.dianping.shield.component.R;
import com.dianping.shield.manager.StaggeredGridCellManager;
import com.dianping.voyager.fragment.CommonShieldFragment;
import com.meituan.passport.AccountManager;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** A whole shield page whose modules, title bar, loading state and colours its script paints. */
@RunWith(RobolectricTestRunner.class)
public class ModulesFragmentTest {
    // fails first, and paints the page done when asked to refresh
    static final String PAGE_JS = "var PM = require('@dp/picasso-module');\n"
            + "Picasso.controller(PM.module({ got: {appear: 0, refresh: 0},\n"
            + "  paint: function (status, style) { Picasso.call('modulePainting', 'paintingModulesVC', {"
            + " moduleKeys: [['Jobs/jobs_a', 'Jobs/jobs_b'], ['Jobs/jobs_c']], loadingStatus: status,"
            + " titleBarInfo: {style: style, barColor: '#ff0000'}, dragRefreshInfo: {hasDragRefresh: true},"
            + " backgroundColor: '#00ff00', pageBackgroundColor: '#0000ff'}); },\n"
            + "  onLoad: function () { this.paint(2, 1); },\n"
            + "  onAppear: function () { this.got.appear++; },\n"
            + "  onRefresh: function () { this.got.refresh++; this.paint(0, 0); },\n"
            + "  got_: function () { return JSON.stringify(this.got); } }));";

    private ScriptService service;

    @Before
    public void setUp() throws Exception {
        service = new ScriptService();
        loggedOut();
    }

    @After
    public void tearDown() throws Exception {
        service.stop();
        loggedOut();
    }

    /** A fresh passport over this test's application: nobody logged in. */
    static void loggedOut() throws Exception {
        for (String name : new String[]{"instance", "userCenter", "appContext"}) {
            Field field = AccountManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field instance = UserCenter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static void cached(String group) {
        ScriptService.cache(group + ".js", PAGE_JS);
        PicassoCache.instance.saveGroup(group, new String[]{group + ".js"});
    }

    static PicassoModulesFragment open(String picassojs, String needslogin) {
        return open(picassojs, needslogin, null);
    }

    static PicassoModulesFragment open(String picassojs, String needslogin, String shieldtype) {
        PicassoModulesFragment page = new PicassoModulesFragment();
        Bundle args = new Bundle();
        if (shieldtype != null) {
            args.putString("shieldtype", shieldtype);
        }
        args.putString("picassojs", picassojs);
        if (needslogin != null) {
            args.putString("needslogin", needslogin);
        }
        page.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    static JSONObject got(PicassoModulesFragment page) throws Exception {
        String answer = page.getFragmentHost().syncCallControllerMethod("got_");
        return answer == null ? new JSONObject() : new JSONObject((String) new JSONTokener(answer).nextValue());
    }

    static View loadView(PicassoModulesFragment page) {
        return page.getView().findViewById(R.id.load_data_view);
    }

    /** Taps the state view's shown child (the error view when the page failed). */
    static void tapRetry(PicassoModulesFragment page) {
        ViewGroup load = (ViewGroup) loadView(page);
        for (int i = 0; i < load.getChildCount(); i++) {
            if (load.getChildAt(i).getVisibility() == View.VISIBLE) {
                load.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void scriptPaintsThePage() throws Exception {
        cached("Jobs/picassomodules_jobs");
        PicassoModulesFragment page = open("Jobs/picassomodules_jobs", null);

        waitFor(() -> loadView(page).getVisibility() == View.VISIBLE);
        View content = page.getView().findViewById(R.id.content_layout);
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(View.GONE, page.getScTitleBar().getVisibility());
        assertEquals(Color.GREEN, ((ColorDrawable) content.getBackground()).getColor());
        assertEquals(Color.BLUE, ((ColorDrawable) ((View) content.getParent()).getBackground()).getColor());
        assertEquals(Color.RED, ((ColorDrawable) page.getScTitleBar().getBackground()).getColor());
        Field field = CommonShieldFragment.class.getDeclaredField("agents");
        field.setAccessible(true);
        List<HoloAgent> agents = (List<HoloAgent>) field.get(page);
        assertEquals(3, agents.size());
        assertTrue(agents.get(0) instanceof PicassoAgent);
        assertEquals("0.0Jobs/jobs_a", agents.get(0).getHostName());
        assertEquals("1.0Jobs/jobs_c", agents.get(2).getHostName());
        waitFor(() -> got(page).getInt("appear") == 1);

        // retry on the error view reaches the script, which paints the page done
        tapRetry(page);
        waitFor(() -> content.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, loadView(page).getVisibility());
        assertEquals(View.VISIBLE, page.getScTitleBar().getVisibility());
        assertEquals(1, got(page).getInt("refresh"));
    }

    @Test
    public void pageThatNeedsLoginWaitsForIt() throws Exception {
        cached("Jobs/picassomodules_jobs");
        // logged out: the login screen is asked for and the script waits; cancelling it closes the page
        PicassoModulesFragment cancelled = open("Jobs/picassomodules_jobs", "1");
        assertEquals("com.meituan.android.intent.action.login",
                shadowOf(cancelled.getActivity()).getNextStartedActivity().getAction());
        assertNull(cancelled.getFragmentHost());
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).notifyLoginCanceled();
        assertTrue(cancelled.getActivity().isFinishing());

        // logging in loads the script
        PicassoModulesFragment waiting = open("Jobs/picassomodules_jobs", "1");
        assertNull(waiting.getFragmentHost());
        User user = new User();
        user.id = 7;
        user.token = "token-7";
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).setUser(user, 100);
        waitFor(() -> waiting.getFragmentHost() != null && got(waiting).has("refresh"));

        // logged in already: the page loads at once, and its retry reaches the script too
        PicassoModulesFragment loggedIn = open("Jobs/picassomodules_jobs", "1");
        assertNotNull(loggedIn.getFragmentHost());
        waitFor(() -> loadView(loggedIn).getVisibility() == View.VISIBLE);
        tapRetry(loggedIn);
        waitFor(() -> got(loggedIn).getInt("refresh") == 1);
    }

    @Test
    public void failedLoadShowsRetryThatLoadsAgain() throws Exception {
        com.dianping.ApiHostConfig.getInstance().setHost("mapi.service.example", "http://127.0.0.1:1");
        PicassoModulesFragment page = open("Jobs/picassomodules_later", null);
        waitFor(() -> loadView(page).getVisibility() == View.VISIBLE);
        assertNull(page.getFragmentHost());

        com.dianping.ApiHostConfig.getInstance().setHost("mapi.service.example", service.server.base());
        com.dianping.picassoclient.PicassoClient.getInstance().firstRequest = true;
        cached("Jobs/picassomodules_later");
        tapRetry(page);
        waitFor(() -> page.getFragmentHost() != null && got(page).has("refresh"));
    }

    @Test
    public void shieldType1MakesAStaggeredGridPage() throws Exception {
        cached("Jobs/picassomodules_jobs");
        PicassoModulesFragment page = open("Jobs/picassomodules_jobs", null, "1");
        assertTrue(page.getCommonPageContainer().getRecyclerView().getLayoutManager() instanceof StaggeredGridLayoutManager);
        assertTrue(page.getHostCellManager() instanceof StaggeredGridCellManager);
        // the grid's cell manager takes the agents of the painted module keys
        Field field = CommonShieldFragment.class.getDeclaredField("agents");
        field.setAccessible(true);
        waitFor(() -> ((List<HoloAgent>) field.get(page)).size() == 3);
    }
}
