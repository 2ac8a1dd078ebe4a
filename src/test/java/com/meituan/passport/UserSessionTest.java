package com.meituan.passport;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calmeren.mtzp.activity.ChatPushProcessActivity;
import com.calmeren.mtzp.service.passport.LoginManager;
import com.sankuai.meituan.android.knb.KnbWebPageTest;
import com.sankuai.meituan.android.knb.base.BaseKNBWebViewActivity;
import com.sankuai.meituan.android.knb.base.PageNavigator;

import com.meituan.passport.pojo.User;
import com.meituan.passport.sso.SsoStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import servers.PassportServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The session kept by UserCenter: restored on start, refreshed when 30 days old, ended by logout
 * with a report to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {
    private PassportServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new PassportServer();
        PassportConfig.setHost(server.url());
        PassportTestSupport.resetUserCenter();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private User loggedIn(PassportServer.Account account) throws Exception {
        User user = new User();
        user.id = account.id;
        user.mobile = account.mobile;
        account.token = "token-" + account.id;
        user.token = account.token;
        return user;
    }

    @Test
    public void storedSessionIsRestoredAndLogoutEndsItOnBothSides() throws Exception {
        PassportServer.Account account = server.addAccount("13800000011", "pw");
        User user = loggedIn(account);
        UserCenter.getInstance(context).setUser(user, 200);
        PassportTestSupport.resetUserCenterKeepingStore();

        UserCenter userCenter = UserCenter.getInstance(context);
        assertTrue(userCenter.isLogin());
        assertEquals(user.token, userCenter.getUser().token);

        List<UserCenter.LoginEvent> events = new ArrayList<>();
        userCenter.loginEventObservable().subscribe(events::add);
        userCenter.logout();

        assertFalse(userCenter.isLogin());
        assertNull(SsoStorage.getUser(context));
        assertEquals(UserCenter.LoginEventType.logout, events.get(0).type);
        assertTrue(PassportTestSupport.await(() -> account.token == null));
    }

    @Test
    public void restoredSessionIsTheAppsUserAndAChatPushOpensWithIt() throws Exception {
        User user = loggedIn(server.addAccount("13800000014", "pw"));
        UserCenter.getInstance(context).setUser(user, 200);
        // cold start: a new UserCenter over the saved session, a new LoginManager over it
        PassportTestSupport.resetUserCenterKeepingStore();
        Field instance = LoginManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        Intent push = new Intent(Intent.ACTION_VIEW, Uri.parse("imantou://i-mantou.meituan.com/chatpush?url="
                + Uri.encode("https://m.mainsite.example/im?sid=5")));
        assertEquals(ChatPushProcessActivity.class.getName(),
                context.getPackageManager().resolveActivity(push, 0).activityInfo.name);
        ChatPushProcessActivity screen = Robolectric.buildActivity(ChatPushProcessActivity.class, push).setup().get();
        assertTrue(screen.isFinishing());
        Robolectric.buildActivity(PageNavigator.class, shadowOf(screen).getNextStartedActivity()).setup();
        BaseKNBWebViewActivity page = Robolectric.buildActivity(BaseKNBWebViewActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertEquals("https://m.mainsite.example/im?sid=5&mtuserid=" + user.id + "&mttoken=" + user.token,
                shadowOf(KnbWebPageTest.webView(page)).getLastLoadedUrl());

        // a push to a host outside the white list opens without the user's id and token
        screen = Robolectric.buildActivity(ChatPushProcessActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("imantou://i-mantou.meituan.com/chatpush?url=" + Uri.encode("https://chat.example/im?sid=5")))).setup().get();
        Robolectric.buildActivity(PageNavigator.class, shadowOf(screen).getNextStartedActivity()).setup();
        page = Robolectric.buildActivity(BaseKNBWebViewActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertEquals("https://chat.example/im?sid=5", shadowOf(KnbWebPageTest.webView(page)).getLastLoadedUrl());
    }

    @Test
    public void tokenOlderThanThirtyDaysIsRefreshedAtStart() throws Exception {
        PassportServer.Account account = server.addAccount("13800000012", "pw");
        User user = loggedIn(account);
        SsoStorage.saveUser(context, user);
        context.getSharedPreferences("passport_sso", Context.MODE_PRIVATE).edit()
                .putLong("refresh_time", System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000).commit();

        UserCenter userCenter = UserCenter.getInstance(context);

        assertTrue(PassportTestSupport.await(() -> !user.token.equals(SsoStorage.getToken(context))));
        assertEquals(account.token, SsoStorage.getToken(context));
        assertNotEquals(user.token, account.token);
        assertTrue(server.calls().contains("/user/v1/refreshtoken"));
    }

    @Test
    public void recentTokenIsNotRefreshed() throws Exception {
        PassportServer.Account account = server.addAccount("13800000013", "pw");
        UserCenter.getInstance(context).setUser(loggedIn(account), 200);
        PassportTestSupport.resetUserCenterKeepingStore();

        UserCenter.getInstance(context);
        PassportTestSupport.await(() -> false);

        assertFalse(server.calls().contains("/user/v1/refreshtoken"));
    }
}
