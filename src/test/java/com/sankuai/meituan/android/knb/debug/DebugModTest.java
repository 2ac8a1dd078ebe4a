/*
 * Marks the application debuggable and reruns KnbInit so the container picks that up, then
 * long-presses a page's title and works the dialog that opens. The finally block clears the flag
 * and runs KnbInit again, so tests that follow get a non-debuggable setup even when an assertion
 * fails.
 */
package com.sankuai.meituan.android.knb.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.webkit.WebView;

import com.calmeren.mtzp.init.KnbInit;
import com.dianping.titans.service.ServiceWorkerManager;
import com.dianping.titans.widget.BaseTitleBar;
import com.sankuai.meituan.android.knb.KnbWebPageTest;
import com.sankuai.meituan.android.knb.util.EnvUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * In a debuggable app a long press on a page's title opens the container's debug menu.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugModTest {

    @Test
    public void theDebugMenuReloadsSwapsTheUserAgentAndSwitchesOfflineDebugging() {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        KnbInit.init(app);
        try {
            WebView web = KnbWebPageTest.webView(KnbWebPageTest.open("https://m.mainsite.example/a"));
            BaseTitleBar bar = (BaseTitleBar) ((android.view.ViewGroup) web.getParent().getParent()).getChildAt(0);
            bar.title.performLongClick();
            ShadowAlertDialog menu = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
            // The menu is expected to have six items; item 1, whose label the test fixes, reloads
            // the current WebView exactly once.
            assertEquals(6, menu.getItems().length);
            assertEquals("刷新", menu.getItems()[1].toString());
            menu.clickOnItem(1);
            assertEquals(1, shadowOf(web).getReloadInvocations());

            // Item 0's effect is checked on a second page opened after the click, whose user agent
            // must carry the swapped token.
            menu.clickOnItem(0);
            WebView next = KnbWebPageTest.webView(KnbWebPageTest.open("https://m.mainsite.example/b"));
            assertTrue(next.getSettings().getUserAgentString().contains(" TitansNoX/11.19.14"));
            // Item 4 switches offline debugging on in both ServiceWorkerManager.DEBUG and EnvUtil.
            menu.clickOnItem(4);
            assertTrue(ServiceWorkerManager.DEBUG);
            assertTrue(EnvUtil.self().debugOffline());
            // Items 4 and 0 are clicked once more before the finally block; nothing is asserted
            // after these clicks.
            menu.clickOnItem(4);
            menu.clickOnItem(0);
        } finally {
            app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
            KnbInit.init(app);
        }
    }
}
