package com.meituan.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/** The login screen: opened by UserCenter's login action; its links open pages, closing it reports a cancel. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void linksOpenPagesAndCloseReportsCancel() {
        Intent login = new Intent("com.meituan.android.intent.action.login").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(login, 0);
        assertEquals(LoginActivity.class.getName(), target.activityInfo.name);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        activity.findViewById(R.id.passport_login_terms).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        String terms = PassportUIConfig.getTermsUrl();
        assertEquals(terms == null || terms.isEmpty() ? "https://i.passport-host.example/terms" : terms, page.getData().getQueryParameter("url"));
        assertEquals("com.sankuai.meituan.android.knb.base.PageNavigator", page.getComponent() != null ? page.getComponent().getClassName()
                : activity.getPackageManager().resolveActivity(page, 0).activityInfo.name);

        final List<UserCenter.LoginEventType> events = new ArrayList<>();
        Subscription s = UserCenter.getInstance(activity).loginEventObservable().subscribe(new Action1<UserCenter.LoginEvent>() {
            @Override
            public void call(UserCenter.LoginEvent e) {
                events.add(e.type);
            }
        });
        activity.findViewById(R.id.passport_login_close).performClick();
        s.unsubscribe();
        assertTrue(activity.isFinishing());
        assertTrue(events.contains(UserCenter.LoginEventType.cancel));
    }
}
