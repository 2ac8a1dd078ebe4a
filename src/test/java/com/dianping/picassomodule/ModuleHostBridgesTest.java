/*
 * Tests the bridge modules that a PicassoAgent gives module scripts on a shield page: whiteboard,
 * events, mapi requests, log and modal. cacheModule puts a module script and its group into the
 * script cache, page builds a CommonShieldFragment with one PicassoAgent per group and waits until
 * each agent's script answers got_, and agent and got read an agent and its recorded answers.
 * Scripts record each bridge callback under got as "status:json", and the tests poll got until the
 * expected entries appear. A ScriptService is started before each test and stopped after it.
 */
package com.dianping.picassomodule;

import static com.dianping.picassocontroller.vc.PicassoVcListenerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.agentsdk.manager.SectionRecyclerCellManager;
import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassomodule.debug.PicassoModuleLogger;
import com.dianping.shield.component.widgets.container.CommonPageContainer;
import com.dianping.shield.framework.AgentEntry;
import com.dianping.util.DimensionUtils;
import com.dianping.voyager.fragment.CommonShieldFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import servers.MapiServer;

/** Module scripts of a shield page call the bridge modules of their module host (PicassoAgent). */
@RunWith(RobolectricTestRunner.class)
public class ModuleHostBridgesTest {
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
     * A module script of the group "Jobs/<name>" (with the group's other scripts): a module
     * controller whose members are given, with "got" to keep what the bridges answer.
     */
    static void cacheModule(String name, String members, String... others) {
        // The given members are wrapped in PM.module together with got and got_; a comma is added
        // after them, so members must not end with one.
        ScriptService.cache("Jobs/" + name + ".js", "var PM = require('@dp/picasso-module');\n"
                + "Picasso.controller(PM.module({ got: {},\n" + members + ",\n"
                + "  got_: function () { return JSON.stringify(this.got); } }));");
        // The group lists the module's own script first and then the others in the given order, so
        // ("jobs_events", m, "Jobs/cell.js") gives ["Jobs/jobs_events.js", "Jobs/cell.js"].
        String[] files = new String[others.length + 1];
        files[0] = "Jobs/" + name + ".js";
        System.arraycopy(others, 0, files, 1, others.length);
        PicassoCache.instance.saveGroup("Jobs/" + name, files);
    }

    /** A shield page with a Picasso module for each of the groups, its scripts loaded. */
    static CommonShieldFragment page(String... groups) throws Exception {
        ArrayList<AgentEntry> row = new ArrayList<>();
        // Every group becomes one PicassoAgent in a single row, so agent n belongs to the nth
        // group.
        for (String group : groups) {
            row.add(new AgentEntry(group, PicassoAgent.class));
        }
        ArrayList<ArrayList<AgentEntry>> config = new ArrayList<>();
        config.add(row);
        CommonShieldFragment page = new CommonShieldFragment();
        page.setShieldConfigInfo(config);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow creates the fragment and its agents synchronously, so agent() can find them
        // straight away.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        for (int n = 0; n < groups.length; n++) {
            PicassoAgent agent = agent(page, n);
            // The host is set asynchronously and its script loads after that; a non-null got_
            // shows the controller is ready for calls.
            waitFor(() -> agent.getHost() != null && agent.getHost().syncCallControllerMethod("got_") != null);
        }
        return page;
    }

    static PicassoAgent agent(CommonShieldFragment page, int n) {
        // Agents come from the host cell manager in config order, matching the order of the groups
        // passed to page.
        return (PicassoAgent) ((SectionRecyclerCellManager) page.getHostCellManager()).getAgents().get(n);
    }

    static JSONObject got(PicassoAgent agent) throws Exception {
        // "got_" returns the JSON text of a JS string, so JSONTokener unquotes it before the inner
        // text is parsed as an object.
        return new JSONObject((String) new org.json.JSONTokener(agent.getHost().syncCallControllerMethod("got_")).nextValue());
    }

    @Test
    public void whiteBoardValuesAndMessagesPassBetweenTheModulesOfAPage() throws Exception {
        // On load the reader starts a get that needs "city", observes "city", and registers a
        // handler for "ask" that answers under messageId m1 with q + 1; the registration's return
        // value is kept as the handle that drop passes back, and noKey records whether registering
        // without a key returns null.
        cacheModule("jobs_reader", "onLoad: function () { var self = this;\n"
                + "    Picasso.call('moduleWhiteBoard', 'get', {requiredKeys: ['city'], optionalKeys: ['none']},"
                + " function (d, e) { self.got.waited = e + ':' + JSON.stringify(d); });\n"
                + "    Picasso.call('moduleWhiteBoard', 'observe', {key: 'city'},"
                + " function (d, e) { (self.got.seen = self.got.seen || []).push(e + ':' + JSON.stringify(d)); });\n"
                + "    self.got.handle = Picasso.call('moduleWhiteBoard', 'registMessage', {key: 'ask', messageId: 'm1', hasReturn: true},"
                + " function (d, e) { self.got.asked = e + ':' + JSON.stringify(d);"
                + " Picasso.call('moduleWhiteBoard', 'sendBackMessageResult', {messageId: 'm1', result: {answer: d.param.q + 1}}); });\n"
                + "    self.got.noKey = Picasso.call('moduleWhiteBoard', 'registMessage', {messageId: 'm2'}) == null; },\n"
                + "  read: function () { var self = this; Picasso.call('moduleWhiteBoard', 'get', {optionalKeys: ['city', 'filter', 'none']},"
                + " function (d, e) { self.got.read = e + ':' + JSON.stringify(d); }); },\n"
                + "  drop: function () { var self = this; Picasso.call('moduleWhiteBoard', 'unRegistMessage', {handleId: this.got.handle},"
                + " function (d, e) { self.got.dropped = e; }); }");
        // The writer sets any key and records its status under "set <key>"; ask queries the "ask"
        // message with q 41 and records the answer under the given name.
        cacheModule("jobs_writer", "set: function (a) { var self = this;"
                + " Picasso.call('moduleWhiteBoard', 'set', a, function (d, e) { self.got['set ' + a.key] = e; }); },\n"
                + "  ask: function (a) { var self = this; Picasso.call('moduleWhiteBoard', 'queryMessage', {key: 'ask', param: {q: 41}},"
                + " function (d, e) { self.got[a.as] = e + ':' + JSON.stringify(d); }); }");
        CommonShieldFragment page = page("Jobs/jobs_reader", "Jobs/jobs_writer");
        PicassoAgent reader = agent(page, 0);
        PicassoAgent writer = agent(page, 1);
        // handle is recorded by the reader's onLoad, so once it appears the get, the observer and
        // the handler are all in place.
        waitFor(() -> got(reader).has("handle"));
        // Registering a message without a key gives null.
        assertEquals(true, got(reader).getBoolean("noKey"));

        // the reader's get waits for its required key; another key doesn't answer it
        writer.getHost().callControllerMethod("set", new JSONObject("{key: 'other', value: 1}"));
        waitFor(() -> got(writer).has("set other"));
        // A number set from the script is kept on the whiteboard as the Java value 1.
        assertEquals(1, page.getWhiteBoard().getData("other"));
        // Setting an unrelated key neither answers the pending get nor fires the city observer.
        assertFalse(got(reader).has("waited"));
        assertFalse(got(reader).has("seen"));

        writer.getHost().callControllerMethod("set", new JSONObject("{key: 'city', value: 'Shanghai'}"));
        writer.getHost().callControllerMethod("set", new JSONObject("{key: 'filter', value: {tags: ['cook', 'chef'], remote: true}}"));
        writer.getHost().callControllerMethod("set", new JSONObject("{key: 'picks:forceToString', value: [{id: 7}]}"));
        // Waits for all three effects: the get answered, the observer fired and the last set
        // finished.
        waitFor(() -> got(reader).has("waited") && got(reader).has("seen") && got(writer).has("set picks:forceToString"));
        // The get answers once its required key has a value; the optional key "none" has no value
        // and is left out.
        assertEquals("success_complete:{\"city\":\"Shanghai\"}", got(reader).getString("waited"));
        // The observer fires once, with status action and the new value.
        assertEquals("[\"action:{\\\"value\\\":\\\"Shanghai\\\"}\"]", got(reader).getJSONArray("seen").toString());
        // an object is kept as a map, and read back as an object; keys without a value are left out
        assertEquals(true, page.getWhiteBoard().getData("filter") instanceof java.util.Map);
        // a list of objects under a ":forceToString" key is kept as its JSON text, without the suffix
        assertEquals("[{\"id\":7}]", page.getWhiteBoard().getData("picks"));
        reader.getHost().callControllerMethod("read");
        waitFor(() -> got(reader).has("read"));
        // The prefix is cut off so that the rest parses as the data object.
        JSONObject read = new JSONObject(got(reader).getString("read").substring("success_complete:".length()));
        assertEquals("Shanghai", read.getString("city"));
        assertEquals("[\"cook\",\"chef\"]", read.getJSONObject("filter").getJSONArray("tags").toString());
        assertEquals(true, read.getJSONObject("filter").getBoolean("remote"));
        // Of the three optional keys only city and filter have values, so the answer has 2
        // entries.
        assertEquals(2, read.length());

        // a message to the reader's handler comes back with the reader's result
        writer.getHost().callControllerMethod("ask", new JSONObject("{as: 'answer'}"));
        waitFor(() -> got(writer).has("answer"));
        // The handler gets the query's param with status action.
        assertEquals("action:{\"param\":{\"q\":41}}", got(reader).getString("asked"));
        // result holds the answer of each registered handler; this one handler gives 41 + 1 = 42.
        assertEquals("success_complete:{\"result\":[{\"answer\":42}]}", got(writer).getString("answer"));

        // once unregistered, nobody answers
        reader.getHost().callControllerMethod("drop");
        waitFor(() -> got(reader).has("dropped"));
        writer.getHost().callControllerMethod("ask", new JSONObject("{as: 'unanswered'}"));
        waitFor(() -> got(writer).has("unanswered"));
        // With no handler left, the query answers status action with an empty result array.
        assertEquals("action:{\"result\":[]}", got(writer).getString("unanswered"));
    }

    /** Calls moduleEvents.method(args) from the module's script and lets the page lay out. */
    static void events(PicassoAgent agent, String method, String args) throws Exception {
        // Counts the answers already recorded for this method, so the wait below needs a new one;
        // a second scrollToPosition waits for a list of 2.
        int before = got(agent).has(method) ? got(agent).getJSONArray(method).length() : 0;
        agent.getHost().callControllerMethod("run", new JSONObject().put("method", method).put("args", new JSONObject(args)));
        // setAnchor answers only when the anchor is crossed, so its own call is not awaited here.
        if (!method.equals("setAnchor")) {
            waitFor(() -> got(agent).has(method) && got(agent).getJSONArray(method).length() > before);
        }
        // Idling the main looper for 200 ms lets the scroll and layout finish before positions are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    }

    @Test
    public void eventsScrollThePageToTheModulesCellsAndTellWhenAnAnchorIsCrossed() throws Exception {
        // A cell script that draws a 300 by 100 text view labelled from its init data.
        ScriptService.cache("Jobs/cell.js", "Picasso.controller({ layout: function () {"
                + " return { type: 'text', text: this.initData.label, width: 300, height: 100 }; } });");
        // On load the module paints two sections of eight cells from the cell script, 16 rows in
        // all; run forwards to moduleEvents and appends every callback to a list under the
        // method's name.
        cacheModule("jobs_events", "onLoad: function () { var cells = function (s) { var a = [];"
                + " for (var r = 0; r < 8; r++) a.push({identifier: 'c' + s + r, type: 0, jsName: 'cell', data: JSON.stringify({label: s + '/' + r})});"
                + " return a; };\n"
                + "    Picasso.call('modulePainting', 'painting', {sectionInfos: [{identifier: 's0', cellInfos: cells(0)}, {identifier: 's1', cellInfos: cells(1)}]}); },\n"
                + "  run: function (a) { var self = this; Picasso.call('moduleEvents', a.method, a.args,"
                + " function (d, e) { (self.got[a.method] = self.got[a.method] || []).push(e + ':' + JSON.stringify(d)); }); }", "Jobs/cell.js");
        CommonShieldFragment page = page("Jobs/jobs_events");
        PicassoAgent agent = agent(page, 0);
        RecyclerView list = ((CommonPageContainer) agent.getPageContainer()).getRecyclerView();
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        // Waits until all 16 rows are in the adapter and the first row has been laid out with a
        // height.
        waitFor(() -> list.getAdapter().getItemCount() == 16 && rows.findViewByPosition(0) != null && rows.findViewByPosition(0).getHeight() > 0);
        int dp10 = DimensionUtils.dipToPx(agent.getContext(), 10);

        // section 1, row 2 is the page's 11th row; its top goes 10dp below the list's top
        events(agent, "scrollToRow", "{section: 1, row: 2, animated: true, inset: {top: 10}}");
        assertEquals("[\"success_complete:{}\"]", got(agent).getJSONArray("scrollToRow").toString());
        assertEquals(dp10, rows.findViewByPosition(10).getTop());
        events(agent, "scrollToSection", "{section: 1}");
        // scrollToSection puts section 1's first row, position 8, at the top with no inset.
        assertEquals(0, rows.findViewByPosition(8).getTop());
        events(agent, "scrollToPosition", "{position: 150}");
        // The position is a dp offset, so 150 dp becomes the list's vertical scroll offset in
        // pixels.
        assertEquals(DimensionUtils.dipToPx(agent.getContext(), 150), list.computeVerticalScrollOffset());
        events(agent, "scrollToModule", "{}");
        // scrollToModule brings the module's first row back to the top.
        assertEquals(0, rows.findViewByPosition(0).getTop());

        // the anchor 300dp down tells each crossing, once
        events(agent, "setAnchor", "{position: 300}");
        // The answers expected for an anchor at 300 are false, true, false: going from 400 to 500
        // stays past the anchor and adds none, and going back to 200 crosses it again.
        for (int position : new int[]{100, 400, 500, 200}) {
            events(agent, "scrollToPosition", "{position: " + position + "}");
        }
        waitFor(() -> got(agent).has("setAnchor") && got(agent).getJSONArray("setAnchor").length() >= 3);
        assertEquals("[\"action:{\\\"reach\\\":false}\",\"action:{\\\"reach\\\":true}\",\"action:{\\\"reach\\\":false}\"]",
                got(agent).getJSONArray("setAnchor").toString());
    }

    @Test
    public void mapiRequestsAnswerTheScriptAndBringTheScriptsItsCellsNeed() throws Exception {
        MapiServer api = new MapiServer();
        String cell = "Picasso.controller({ layout: function () {"
                + " return { type: 'text', tag: this.initData.label, text: this.initData.label, width: 300, height: 50 }; } });";
        // The jobs.bin answer carries data plus a jsList entry with the script Jobs/fetched.js,
        // which later draws a cell.
        api.answer("/mapi/jobs.bin", 200, MapiServer.Archive.object(0, "data", "{\"jobs\":2}",
                "jsList", new Object[]{MapiServer.Archive.object(0, "name", "Jobs/fetched.js", "content", cell)}));
        api.answer("/mapi/apply.bin", 200, MapiServer.Archive.object(0, "data", "{\"applied\":true}"));
        api.answer("/api/job.json", 200, "{\"title\":\"Cook\"}".getBytes("UTF-8"));
        // listed.js sits in the script cache, so jsArray and getJSArray can ask for it by name.
        ScriptService.cache("Jobs/listed.js", cell);
        // fetch forwards to moduleMapi and records the answer under a.as; paint draws one section
        // with a cell from each script, each tagged with its script's name.
        cacheModule("jobs_mapi", "fetch: function (a) { var self = this;"
                + " Picasso.call('moduleMapi', a.method, a.args, function (d, e) { self.got[a.as] = e + ':' + JSON.stringify(d); }); },\n"
                + "  paint: function () { var cell = function (js) { return {identifier: js, type: 0, jsName: js, data: JSON.stringify({label: js})}; };"
                + " Picasso.call('modulePainting', 'painting', {sectionInfos: [{identifier: 's', cellInfos: [cell('fetched'), cell('listed')]}]}); }");
        CommonShieldFragment page = page("Jobs/jobs_mapi");
        PicassoAgent agent = agent(page, 0);
        String[][] calls = {
                {"get", "mapiRequest", "{url: '" + api.base() + "/mapi/jobs.bin', param: {city: 'sh'}}"},
                {"post", "mapiRequest", "{url: '" + api.base() + "/mapi/apply.bin', isPost: true, param: {job: '7'}, jsArray: ['Jobs/listed.js'], cacheType: 1}"},
                {"json", "mapiRequest", "{url: '" + api.base() + "/api/job.json', isJson: true, param: {id: '7'}}"},
                {"missing", "mapiRequest", "{url: '" + api.base() + "/mapi/missing.bin'}"},
                {"scripts", "getJSArray", "{jsArray: ['Jobs/listed.js']}"}};
        // All five calls start without waiting, and their answers are awaited together by count.
        for (String[] call : calls) {
            agent.getHost().callControllerMethod("fetch", new JSONObject().put("as", call[0]).put("method", call[1]).put("args", new JSONObject(call[2])));
        }
        // got has one key for each call once all of them have answered.
        waitFor(() -> got(agent).length() == calls.length);
        JSONObject got = got(agent);
        assertEquals("success_complete:{\"jobs\":2}", got.getString("get"));
        assertEquals("success_complete:{\"applied\":true}", got.getString("post"));
        assertEquals("success_complete:{\"title\":\"Cook\"}", got.getString("json"));
        // No answer is set up for this path, so the failure carries the server's 404 as errCode.
        assertEquals(404, new JSONObject(got.getString("missing").substring("fail:".length())).getInt("errCode"));
        // getJSArray answers success with null data.
        assertEquals("success_complete:null", got.getString("scripts"));
        // a GET carries the parameters in its query, a POST in its form; the scripts asked for are
        // the ones listed, else the module's own
        java.util.Map<String, String> requests = new java.util.HashMap<>();
        for (MapiServer.Received r : api.received) {
            requests.put(r.path, r.method + " " + r.query + " " + new String(r.body, "UTF-8"));
        }
        // A GET puts its parameters in the query together with picassolist naming the module's own
        // group, URL-encoded; its body is empty, hence the trailing space.
        assertEquals("GET city=sh&picassolist=Jobs%2Fjobs_mapi ", requests.get("/mapi/jobs.bin"));
        // A POST sends picassolist from its jsArray in the query and its parameters in the form
        // body.
        assertEquals("POST picassolist=Jobs%2Flisted.js job=7", requests.get("/mapi/apply.bin"));
        // This JSON request carries only its own parameters, with no picassolist.
        assertEquals("GET id=7 ", requests.get("/api/job.json"));

        // the script the answer brought and the one fetched by name draw the module's cells
        agent.getHost().callControllerMethod("paint");
        RecyclerView list = ((CommonPageContainer) agent.getPageContainer()).getRecyclerView();
        // Both tagged cells appear only once both scripts are available: fetched.js from the mapi
        // answer and listed.js from the cache.
        waitFor(() -> list.findViewWithTag("fetched") != null && list.findViewWithTag("listed") != null);
        api.stop();
    }

    @Test
    public void logRecordsReachTheModuleDebugServerInDebuggableBuilds() throws Exception {
        cacheModule("jobs_log", "log: function (a) { Picasso.call('moduleLog', 'log', a); }");
        CommonShieldFragment page = page("Jobs/jobs_log");
        PicassoAgent agent = agent(page, 0);
        PicassoEnvironment environment = PicassoEnvironment.getPicassoEnvironment(agent.getContext());
        // The debug flag is saved here and put back in finally.
        boolean debug = environment.isDebug;
        // isStarted is read by reflection to learn when the logger has connected and started.
        Field started = PicassoModuleLogger.class.getDeclaredField("isStarted");
        started.setAccessible(true);
        // A server on a free loopback port with a backlog of 1, closed by try-with-resources.
        try (ServerSocket debugServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            environment.isDebug = true;
            PicassoModuleLogger.getInstance().setArguments("127.0.0.1", debugServer.getLocalPort());
            // The logger connects once it is given the address, and accept blocks until it does.
            Socket connection = debugServer.accept();
            // A 20 second read timeout makes a missing record fail the test instead of hanging it.
            connection.setSoTimeout(20000);
            waitFor(() -> (Boolean) started.get(PicassoModuleLogger.getInstance()));

            agent.getHost().callControllerMethod("log", new JSONObject().put("step", "paint"));
            // a record is its length, "#" and its JSON
            DataInputStream in = new DataInputStream(connection.getInputStream());
            StringBuilder length = new StringBuilder();
            // Reads the length digits up to '#'.
            for (int c = in.read(); c != '#'; c = in.read()) {
                length.append((char) c);
            }
            // The length counts the bytes of the JSON body, so "17#" is followed by exactly 17
            // bytes.
            byte[] body = new byte[Integer.parseInt(length.toString())];
            in.readFully(body);
            JSONObject record = new JSONObject(new String(body, "UTF-8"));
            assertEquals("log", record.getString("type"));
            assertEquals(200, record.getInt("code"));
            // The record names its module by the host id and the agent's host name.
            assertEquals(agent.getHost().getHostId(), record.getString("moduleID"));
            assertEquals(agent.getHostName(), record.getString("moduleName"));
            // data is the logged object pretty-printed with a two-space indent.
            assertEquals("{\n  \"step\": \"paint\"\n}", record.getString("data"));
            connection.close();
        } finally {
            environment.isDebug = debug;
            // The logger is closed so that it does not stay connected after the test.
            PicassoModuleLogger.getInstance().close();
        }
    }

    @Test
    public void modalToastsShowOverThePageOrOverTheModulesPopView() throws Exception {
        ScriptService.cache("Jobs/cell.js", "Picasso.controller({ layout: function () {"
                + " return { type: 'text', text: this.initData.label, width: 300, height: 100 }; } });");
        // toast forwards to moduleModal; pop paints no sections but a pop view drawn by the cell
        // script.
        cacheModule("jobs_modal", "toast: function (a) { Picasso.call('moduleModal', 'toast', a); },\n"
                + "  pop: function () { Picasso.call('modulePainting', 'painting', {sectionInfos: [],"
                + " popViewInfo: {viewInfo: {identifier: 'pop', jsName: 'cell', data: JSON.stringify({label: 'Apply?'})}}}); }", "Jobs/cell.js");
        CommonShieldFragment page = page("Jobs/jobs_modal");
        PicassoAgent agent = agent(page, 0);
        ViewGroup content = page.getActivity().findViewById(android.R.id.content);
        agent.getHost().callControllerMethod("toast", new JSONObject("{message: 'Saved', position: 'top', duration: 1000}"));
        // The toast is added asynchronously as a TextView child of the activity's content view.
        waitFor(() -> toast(content, "Saved") != null);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toast(content, "Saved").getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params.gravity);
        // A top toast sits 50 dp below the top of the content view.
        assertEquals(DimensionUtils.dipToPx(agent.getContext(), 50), params.topMargin);
        // Advancing the main looper 1100 ms, beyond the 1000 ms duration, removes the toast.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertEquals(null, toast(content, "Saved"));

        // while the module's pop view is up, a toast shows over it
        agent.getHost().callControllerMethod("pop");
        // pmDialog is the dialog that shows the module's pop view.
        waitFor(() -> agent.pmDialog != null && agent.pmDialog.isShowing());
        agent.getHost().callControllerMethod("toast", new JSONObject("{message: 'Applied', position: 'center'}"));
        ViewGroup dialogContent = agent.pmDialog.findViewById(android.R.id.content);
        waitFor(() -> toast(dialogContent, "Applied") != null);
        // A center toast uses Gravity.CENTER.
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) toast(dialogContent, "Applied").getLayoutParams()).gravity);
        // While the pop view is up, the toast goes into the dialog and not into the page's
        // content.
        assertEquals(null, toast(content, "Applied"));
    }

    /**
     * Looks only at direct children and returns the first TextView whose text equals the given
     * text, or null if there is none.
     */
    static TextView toast(ViewGroup root, String text) {
        for (int n = 0; n < root.getChildCount(); n++) {
            if (root.getChildAt(n) instanceof TextView && text.equals(((TextView) root.getChildAt(n)).getText().toString())) {
                return (TextView) root.getChildAt(n);
            }
        }
        return null;
    }
}
