/*
 * Checks that a BaseAuthenticatedActivity subclass hears UserCenter login events only while it is
 * alive. Logging out first gives a known state. requestLogin must start the sign-in link, which
 * resolves to the passport login screen. setUser calls onLogin once, and notifyLoginCanceled
 * finishes the screen. After destroy a further setUser must not reach it, and the final logout
 * leaves the shared UserCenter logged out for other tests.
 */
package com.meituan.android.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A screen that needs login: the sign-in link, the login and cancel answers, no calls after destroy. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticatedActivityTest {

    /**
     * Counts onLogin calls so the test can tell whether an event was delivered.
     */
    public static class OrdersActivity extends BaseAuthenticatedActivity {
        int logins;

        @Override
        protected void onLogin() {
            logins++;
        }
    }

    @Test
    public void loginEventsReachTheScreenUntilItIsGone() {
        ActivityController<OrdersActivity> controller = Robolectric.buildActivity(OrdersActivity.class).setup();
        OrdersActivity activity = controller.get();
        UserCenter userCenter = UserCenter.getInstance(activity);
        userCenter.logout();
        assertFalse(activity.logined());

        activity.requestLogin();
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals("exampleapp://www.shop.example/signin", signIn.getDataString());
        ResolveInfo target = activity.getPackageManager().resolveActivity(signIn, 0);
        assertEquals("com.meituan.passport.LoginActivity", target.activityInfo.name);

        User user = new User();
        user.id = 42;
        user.token = "t";
        // Logging in through the singleton calls onLogin exactly once and makes logined() true.
        userCenter.setUser(user, 1);
        assertEquals(1, activity.logins);
        assertTrue(activity.logined());

        userCenter.notifyLoginCanceled();
        assertTrue("cancelling the login closes the screen", activity.isFinishing());

        controller.destroy();
        userCenter.setUser(user, 1);
        assertEquals("no login reaches a destroyed screen", 1, activity.logins);
        userCenter.logout();
    }
}
