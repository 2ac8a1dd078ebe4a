/*
 * Presses each button of the role screen. Both buttons store the find-job role value in
 * preferences and finish the screen. The find-job button starts the midway screen and leaves the
 * employer client disabled. The hiring button enables the employer client config with the app list
 * URL and starts a web-container link to it.
 */
package com.calmeren.mtzp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calmeren.mtzp.R;
import com.calmeren.mtzp.base.AppConfig;
import com.calmeren.mtzp.service.bclient.BClientConfigStore;
import com.dianping.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChooseRoleActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void findJobStoresTheRoleAndOpensMidway() {
        ChooseRoleActivity screen = Robolectric.buildActivity(ChooseRoleActivity.class).setup().get();
        screen.findViewById(R.id.find_job).performClick();

        // The value is read from the ROLE_CHOOSE preferences file under ROLE_CHOOSE_KEY, with an
        // empty default if nothing was stored.
        assertEquals("ROLE_CHOOSED_FINDJOB", PreferencesUtils.getString(app, "ROLE_CHOOSE", "ROLE_CHOOSE_KEY", ""));
        assertEquals(MidwayActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // On the find-job path the employer client config stays disabled.
        assertTrue(!BClientConfigStore.getInstance().isEnabled());
    }

    @Test
    public void hiringSavesTheEmployerClientAndOpensItsWebApp() {
        ChooseRoleActivity screen = Robolectric.buildActivity(ChooseRoleActivity.class).setup().get();
        screen.findViewById(R.id.hiring).performClick();

        Intent next = shadowOf(app).getNextStartedActivity();
        // The app list URL is appended to the gotoknb link as is, followed by from=mtzp, with no
        // percent-encoding.
        assertEquals("imantou://i-mantou.meituan.com/gotoknb?url=" + AppConfig.appListUrl + "?from=mtzp", next.getDataString());
        // The link resolves through the manifest to the web container's page navigator, not to one
        // of the app's own screens.
        assertEquals("com.sankuai.meituan.android.knb.base.PageNavigator",
                app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        assertTrue(BClientConfigStore.getInstance().isEnabled());
        assertEquals(AppConfig.appListUrl, BClientConfigStore.getInstance().getUrl());
        // Hiring records the same stored role value as find-job.
        assertEquals("ROLE_CHOOSED_FINDJOB", PreferencesUtils.getString(app, "ROLE_CHOOSE", "ROLE_CHOOSE_KEY", ""));
        assertTrue(screen.isFinishing());
    }
}
