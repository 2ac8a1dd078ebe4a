package com.dianping.picasso.commonbridge;

import static com.dianping.picassocontroller.vc.PicassoVcListenerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoManager;
import com.dianping.picassocontroller.vc.PicassoVcListener;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.ImTestEnv;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.session.SessionActivity;
import com.sankuai.xm.network.setting.NetworkSetting;
import com.sankuai.xm.network.setting.SettingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A dynamic page reaches IM through the DXSDK bridge: it sets the SDK up, logs in, sends, lists
 * chats, looks a card up and opens the chat screen, whose avatar taps come back to the page, and logs off.
 */
@RunWith(RobolectricTestRunner.class)
public class DXSDKModuleTest {
    private static final String PAGE = "Picasso.controller({ log: '',\n"
            + "  add: function (s) { this.log += s + ';'; },\n"
            + "  prepare: function () { var self = this; Picasso.call('DXSDK', 'prepareByConfig', {appId: 1, channel: 0, environment: 2, sdkConfig: 4}, function (d, e) { self.add('prepared'); }); },\n"
            + "  watch: function () { var self = this; Picasso.call('DXSDK', 'onConnectStatusChanged', {}, function (d) { self.add('status' + d.info.connectStatus); });\n"
            + "    Picasso.call('DXSDK', 'onAvatarTap', {}, function (d) { self.add('avatar' + d.info.chatID); }); },\n"
            + "  login: function () { Picasso.call('DXSDK', 'login', {passport: 'ann', password: 'pw'}); },\n"
            + "  send: function () { var self = this; Picasso.call('DXSDK', 'sendMessage', {chatID: 9002, category: 1, peerAppId: 1, type: 1,\n"
            + "    body: JSON.stringify({text: 'from page', fontSize: 14, fontName: '', bold: false, cipherType: 0})}, function (d, e) { self.add('sent:' + e); }); },\n"
            + "  chats: function () { var self = this; Picasso.call('DXSDK', 'getChatList', {}, function (d) { self.add('chats' + d.info.chatList.length); }); },\n"
            + "  release: function () { var self = this; Picasso.call('DXSDK', 'prepareByConfig', {appId: 1, channel: 0, environment: 0, sdkConfig: 4}, function (d, e) { self.add('prepared0'); }); },\n"
            + "  card: function () { var self = this; Picasso.call('DXSDK', 'getAccountInfo', {chatID: 9002, category: 1, channel: 1}, function (d, e) { self.add(e + ':' + d.name + ':' + d.avatarURL); }); },\n"
            + "  chat: function () { Picasso.call('DXSDK', 'startChat', {chatID: 9002, category: 1, peerAppId: 1, hideVoice: true, hidePlusExt: true}); },\n"
            + "  off: function () { Picasso.call('DXSDK', 'logOff', {}); },\n"
            + "  log_: function () { return this.log; } });";

    private ImTestEnv env;

    @Before
    public void setUp() throws Exception {
        env = new ImTestEnv();
    }

    @After
    public void tearDown() throws Exception {
        env.stop();
    }

    private static boolean logged(PicassoVcListener vc, String entry) {
        return vc.syncCallControllerMethod("log_").contains(entry + ";");
    }

    @Test
    public void inTheReleaseEnvironmentAPageHearsWhetherItsLoginConnects() throws Exception {
        // a first start: no user yet, the release environment (the client is set up once a process)
        IMClient.getInstance().setUid(0);
        SettingManager.getInstance().setEnvironment(NetworkSetting.ENV_RELEASE);
        NetworkSetting.ENV_RELEASE.setHosts(env.http.baseUrl(), env.http.baseUrl());
        env.im.addPassport("ann", "pw", 9001);
        PicassoManager.init(Robolectric.buildActivity(Activity.class).get());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PicassoVcListener vc = new PicassoVcListener(activity, PAGE, new JSONBuilder().toJSONObject(), new JSONBuilder().toJSONObject());
        vc.onLoad();
        vc.callControllerMethod("release");
        waitFor(() -> logged(vc, "prepared0"));
        vc.callControllerMethod("watch");
        vc.callControllerMethod("send");
        vc.callControllerMethod("chats");
        waitFor(() -> logged(vc, "sent:fail") && vc.syncCallControllerMethod("log_").contains("chats"));

        // the placeholder long-connection host can't be reached
        vc.callControllerMethod("login");
        waitFor(() -> logged(vc, "status4") && logged(vc, "status6"));
        NetworkSetting.ENV_RELEASE.setLvsAddress("127.0.0.1", env.im.port());
        vc.callControllerMethod("login");
        waitFor(() -> logged(vc, "status1") && logged(vc, "status5"));
        assertTrue(env.im.isOnline(9001));
        vc.onDestroy();
    }

    @Test
    public void aPageLogsInSendsListsAndOpensTheChat() throws Exception {
        PicassoManager.init(Robolectric.buildActivity(Activity.class).get());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        env.im.addPassport("ann", "pw", 9001);
        env.im.setVCard(9002, 1, "Bo", "http://img/9002.png");
        ImTestEnv.Peer peer = env.new Peer(9002, "t2");
        final PicassoVcListener vc = new PicassoVcListener(activity, PAGE, new JSONBuilder().toJSONObject(), new JSONBuilder().toJSONObject());
        vc.onLoad();

        vc.callControllerMethod("prepare");
        waitFor(() -> logged(vc, "prepared"));
        vc.callControllerMethod("watch");
        vc.callControllerMethod("login");
        waitFor(() -> logged(vc, "status5"));

        vc.callControllerMethod("send");
        waitFor(() -> logged(vc, "sent:success_complete"));
        assertEquals("from page", ((TextMessage) peer.nextMessage()).getText());
        vc.callControllerMethod("chats");
        waitFor(() -> logged(vc, "chats1"));
        vc.callControllerMethod("card");
        waitFor(() -> logged(vc, "success_complete:Bo:http://img/9002.png"));

        vc.callControllerMethod("chat");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), intent.getComponent().getClassName());
        SessionActivity chat = Robolectric.buildActivity(SessionActivity.class, intent).setup().get();
        assertTrue(chat.getSupportFragmentManager().findFragmentByTag("session") instanceof DXSDKModule.PicassoDXSessionFragment);
        final ListView list = (ListView) chat.findViewById(R.id.xm_sdk_msg_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.xm_sdk_msg_avatar_right).performClick();
        waitFor(() -> logged(vc, "avatar9002"));
        chat.finish();

        assertTrue(env.im.isOnline(9001));
        vc.callControllerMethod("off");
        waitFor(() -> !env.im.isOnline(9001) && logged(vc, "status7"));
        vc.onDestroy();
    }
}
