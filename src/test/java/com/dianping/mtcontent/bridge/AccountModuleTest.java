package com.dianping.mtcontent.bridge;

import static com.dianping.picassocontroller.vc.PicassoVcListenerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.vc.PicassoVcListener;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A page script asks the "account" bridge for the signed-in user and to sign in. */
@RunWith(RobolectricTestRunner.class)
public class AccountModuleTest {

    @Test
    public void scriptSignsInAndReadsTheProfile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserCenter users = UserCenter.getInstance(activity);
        users.logout();
        final PicassoVcListener vc = new PicassoVcListener(activity, "Picasso.controller({ got: '',\n"
                + "  login: function () { var self = this; Picasso.call('account', 'login', {}, function (d, e) { self.got = e; }); },\n"
                + "  profile: function () { var self = this; Picasso.call('account', 'getProfile', {}, function (d) { self.got = d.nickName + '/' + d.token; }); },\n"
                + "  got_: function () { return this.got; } });",
                new JSONBuilder().toJSONObject(), new JSONBuilder().toJSONObject());
        vc.onLoad();

        // signed out: the login screen opens, and a cancelled login fails the call
        vc.callControllerMethod("login");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.meituan.android.intent.action.login", login.getAction());
        users.notifyLoginCanceled();
        waitFor(() -> "\"fail\"".equals(vc.syncCallControllerMethod("got_")));

        User user = new User();
        user.id = 7;
        user.token = "tk";
        user.username = "Ann";
        users.setUser(user, 100);
        vc.callControllerMethod("profile");
        waitFor(() -> "\"Ann/tk\"".equals(vc.syncCallControllerMethod("got_")));
        users.logout();
        vc.onDestroy();
    }

    @Test
    public void loginWhileSignedInCompletesAtOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserCenter users = UserCenter.getInstance(activity);
        User user = new User();
        user.id = 8;
        user.token = "tk";
        users.setUser(user, 100);
        final PicassoVcListener vc = new PicassoVcListener(activity, "Picasso.controller({ got: '',\n"
                + "  login: function () { var self = this; Picasso.call('account', 'login', {}, function (d, e) { self.got = e; }); },\n"
                + "  got_: function () { return this.got; } });",
                new JSONBuilder().toJSONObject(), new JSONBuilder().toJSONObject());
        vc.onLoad();

        // already signed in: no login screen, and the call completes
        vc.callControllerMethod("login");
        waitFor(() -> "\"success_complete\"".equals(vc.syncCallControllerMethod("got_")));
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
        users.logout();
        vc.onDestroy();
    }
}
