/*
 * A Robolectric test that checks the application class and its static context, then resolves the
 * launcher intent against the app's manifest. It also resolves each link in a table of url and
 * expected activity. The test fails, with the url as the message, when a link resolves to another
 * activity or to none.
 */
package com.calmeren.mtzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.calmeren.mtzp.init.ZPApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app boots from its manifest, and the links the code opens reach the screens that serve them. */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    @Test
    public void launcherAndLinksResolveToTheirScreens() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ZPApplication);
        assertEquals(app, ZPApplication.getAppContext());

        // setPackage limits resolution to this app, so a launcher activity of another installed
        // package cannot match.
        assertEquals("com.calmeren.mtzp.activity.SplashScreenActivity",
                resolve(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName())));
        // The gotoknb rows use the scheme, host and path that SecondPageBridge opens, so they
        // check that such links reach the web container's PageNavigator.
        String[][] links = {
                {"jobapp://jobs.shop.example/guide", "com.calmeren.mtzp.activity.GuidePageActivity"},
                {"imantou://i-mantou.meituan.com/guide", "com.calmeren.mtzp.activity.GuidePageActivity"},
                {"jobapp://jobs.example/midway", "com.calmeren.mtzp.activity.MidwayActivity"},
                {"jobapp://jobs.shop.example/picassobox?notitlebar=true&picassoid=MTZP-Picasso/MTGate-bundle.js",
                        "com.calmeren.mtzp.activity.MTZPPicassoBoxActivity"},
                {"imantou://i-mantou.meituan.com/gotoknb?url=https://m.mainsite.example/a?from=mtzp",
                        "com.sankuai.meituan.android.knb.base.PageNavigator"},
                {"jobapp://jobs.shop.example/gotoknb?url=https://m.mainsite.example/a",
                        "com.sankuai.meituan.android.knb.base.PageNavigator"},
                {"jobapp://jobs.shop.example/webview?IntentData={}", "com.calmeren.mtzp.activity.WebViewActivity"},
        };
        for (String[] link : links) {
            assertEquals(link[0], link[1], resolve(new Intent(Intent.ACTION_VIEW, Uri.parse(link[0]))));
        }
    }

    /**
     * resolveActivity returns the best match or null. A null is passed back as is, so assertEquals
     * reports the missing activity instead of the test throwing.
     */
    private static String resolve(Intent intent) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ResolveInfo info = pm.resolveActivity(intent, 0);
        return info == null ? null : info.activityInfo.name;
    }
}
