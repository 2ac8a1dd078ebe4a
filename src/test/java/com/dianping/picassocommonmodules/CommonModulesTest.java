package com.dianping.picassocommonmodules;

import static com.dianping.picassocommonmodules.CommonViewsTest.load;
import static com.dianping.picassocommonmodules.CommonViewsTest.text;
import static com.dianping.picassocommonmodules.CommonViewsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dianping.picassocontroller.vc.PicassoVcListener;
import com.dianping.sharkpush.SharkPush;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import servers.SharkPushServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class CommonModulesTest {

    /** A page that runs {@code script} on load and shows {@code this.out} under the tag "out". */
    static PicassoVcListener page(Activity activity, String script) {
        return load(activity, "Picasso.controller({ out: '', show: function (s) { this.out = s; this.needLayout(); },\n"
                + "  onLoad: function () { var self = this; " + script + " },\n"
                + "  layout: function () { return { type: 'text', tag: 'out', width: 300, height: 40, text: this.out }; } });");
    }

    @Test
    public void sharkPushStreamsTheMessagesOfItsCommandUntilThePageEnds() throws Exception {
        SharkPushServer server = new SharkPushServer();
        SharkPush.host = "127.0.0.1";
        SharkPush.port = server.port();
        ActivityController<FragmentActivity> activity = Robolectric.buildActivity(FragmentActivity.class).setup();
        PicassoVcListener vc = page(activity.get(), "var got = [];\n"
                + "self.id = Picasso.call('sharkPush', 'start', { cmd: 'news' }, function (data, event) {\n"
                + "  got.push(event + ':' + data.data); self.show(got.join(',')); });\n"
                + "self.show('started ' + (self.id > 0));");
        waitFor(() -> "started true".equals(text(vc, "out")));
        waitFor(() -> server.subscribed("news"));
        server.push("weather", "rain".getBytes(StandardCharsets.UTF_8));
        server.push("news", "hello".getBytes(StandardCharsets.UTF_8));
        waitFor(() -> "action:hello".equals(text(vc, "out")));
        server.error("news", 7, "overloaded");
        waitFor(() -> "action:hello,fail:undefined".equals(text(vc, "out")));
        // the page's activity ends: the registration goes with it
        activity.pause().stop().destroy();
        waitFor(() -> !server.subscribed("news"));
        server.stop();
    }

    @Test
    public void pushSettingsAnswerWhetherNotificationsAreOnAndOpenTheAppDetails() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoVcListener vc = page(activity, "Picasso.call('userPushSetting', 'getSetting', {}, function (d) {\n"
                + "  self.show('setting ' + d.setting); Picasso.call('userPushSetting', 'openSetting'); });");
        waitFor(() -> "setting 1".equals(text(vc, "out")));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }

    @Test
    public void userDefaultKeepsValuesPerZone() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoVcListener vc = page(activity, "var u = 'userDefault';\n"
                + "Picasso.call(u, 'store', { zone: 'a', key: 'k', value: 'v1' });\n"
                + "Picasso.call(u, 'store', { key: 'k', value: 'v0' });\n"
                + "var r = [Picasso.call(u, 'retrieve', { zone: 'a', key: 'k' }), Picasso.call(u, 'retrieve', { key: 'k' }),\n"
                + "  Picasso.call(u, 'retrieve', { zone: 'b', key: 'k' })];\n"
                + "Picasso.call(u, 'remove', { zone: 'a', key: 'k' });\n"
                + "Picasso.call(u, 'retrieve', { zone: 'a', key: 'k' }, function (d) { r.push('[' + d.value + ']'); self.show(r.join(',')); });");
        waitFor(() -> "v1,v0,,[]".equals(text(vc, "out")));
        assertEquals("v0", activity.getSharedPreferences(PicassoUserDefaultModule.DEFAULT_PREF_NAME, 0).getString("k", null));
    }

    @Test
    public void aPopoverShowsAChildControllerUnderItsAnchorUntilHidden() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoVcListener vc = load(activity, "Picasso.controller({ shown: '',\n"
                + "  onLoad: function () { this.addChildVC(1, { layout: function () {\n"
                + "    return { type: 'text', tag: 'tip', width: 100, height: 30, text: 'tip' }; } }); },\n"
                + "  layout: function () { var self = this; return { type: 'group', width: 300, height: 300, subviews: [\n"
                + "    { type: 'text', tag: 'anchor', x: 50, y: 100, width: 80, height: 40, text: 'anchor',\n"
                + "      onClick: function () { Picasso.call('popover', 'show', { vcId: 1, position: 4, offsetY: 5, anchorViewTag: 'anchor' });\n"
                + "        Picasso.call('popover', 'isPopoverShow', {}, function (d) { self.shown = 'shown ' + d.isShown; self.needLayout(); }); } },\n"
                + "    { type: 'text', tag: 'shown', y: 200, width: 300, height: 40, text: this.shown,\n"
                + "      onClick: function () { Picasso.call('popover', 'hide'); } }] }; } });");
        waitFor(() -> text(vc, "anchor") != null);
        View decor = activity.getWindow().getDecorView();
        vc.getPicassoView().findViewWithTag("anchor").performClick();
        waitFor(() -> decor.findViewWithTag("tip") != null && "shown true".equals(text(vc, "shown")));
        int[] anchor = new int[2];
        int[] tip = new int[2];
        View anchorView = vc.getPicassoView().findViewWithTag("anchor");
        anchorView.getLocationOnScreen(anchor);
        waitFor(() -> {
            decor.findViewWithTag("tip").getLocationOnScreen(tip);
            return tip[1] > 0;
        });
        // bottom-left of the anchor, 5dp lower
        assertEquals(anchor[1] + anchorView.getHeight() + 10, tip[1]);
        assertEquals(anchor[0], tip[0]);
        vc.getPicassoView().findViewWithTag("shown").performClick();
        waitFor(() -> decor.findViewWithTag("tip") == null);
    }

    @Test
    public void aListenerRegisteredForThePopoverHearsItAppearAndDisappear() throws Exception {
        final List<String> heard = new CopyOnWriteArrayList<>();
        ViewEventDispatcher.ViewEventListener listener = new ViewEventDispatcher.ViewEventListener() {
            @Override
            public void onAppear(PicassoVcListener vc, JSONObject params) {
                heard.add("appear");
            }

            @Override
            public void onDisappear(PicassoVcListener vc, JSONObject params) {
                heard.add("disappear");
            }
        };
        ViewEventDispatcher.getInstance().registerListener(PopoverModule.KEY_LIFECYCLE_CALLBACK_POPOVER_MODULE, listener);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoVcListener vc = page(activity, "Picasso.call('popover', 'isPopoverShow', {}, function (d) { self.show('shown ' + d.isShown); });");
        waitFor(() -> "shown false".equals(text(vc, "out")));
        vc.onDestroy();
        waitFor(() -> heard.size() == 2);
        assertEquals(Arrays.asList("appear", "disappear"), heard);
    }

    @Test
    public void theMapiServiceHandedOverCarriesThePagesRequestsAndAnswers() throws Exception {
        servers.MapiServer server = new servers.MapiServer();
        server.answer("/mapi/feed.bin", 200, servers.MapiServer.Archive.object(0, "data", "{\"n\":3}"));
        MapiServiceBridge.setMapiService(new com.dianping.dataservice.mapi.impl.DefaultMApiService(
                org.robolectric.RuntimeEnvironment.getApplication()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoVcListener vc = page(activity, "Picasso.call('mapi', 'fetch', { url: '" + server.base()
                + "/mapi/feed.bin', params: { page: 2 } }, function (r) { self.show('n=' + r.n); },"
                + " function (e) { self.show('fail ' + JSON.stringify(e)); });");
        waitFor(() -> "n=3".equals(text(vc, "out")));
        servers.MapiServer.Received got = server.received.get(0);
        assertEquals("page=2", got.query);
        assertEquals("no-js", got.headers.get("picasso"));
        vc.onDestroy();
        server.stop();
    }
}
