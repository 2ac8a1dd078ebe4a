package com.sankuai.meituan.android.knb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.calmeren.mtzp.base.AppConfig;
import com.dianping.titans.widget.BaseTitleBar;
import com.sankuai.meituan.android.knb.base.BaseKNBWebViewActivity;
import com.sankuai.meituan.android.knb.base.IRouterObserver;
import com.sankuai.meituan.android.knb.base.PageNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * Opening a page of the web container: the gotoknb link the employer choice builds goes through
 * the router to the container's page, which loads the link's url.
 */
@RunWith(RobolectricTestRunner.class)
public class KnbWebPageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    public static BaseKNBWebViewActivity open(String url) {
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("imantou://i-mantou.meituan.com/gotoknb?url=" + url));
        Robolectric.buildActivity(PageNavigator.class, link).setup();
        Intent routed = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(BaseKNBWebViewActivity.class, routed).setup().get();
    }

    public static WebView webView(BaseKNBWebViewActivity page) {
        return find(page.getWindow().getDecorView());
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theEmployerLinkOpensItsWebAppInTheContainer() {
        String url = AppConfig.appListUrl + "?from=mtzp";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("imantou://i-mantou.meituan.com/gotoknb?url=" + url));
        assertEquals(PageNavigator.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        PageNavigator navigator = Robolectric.buildActivity(PageNavigator.class, link).setup().get();
        Intent routed = shadowOf(app).getNextStartedActivity();
        assertTrue(navigator.isFinishing());
        assertEquals(BaseKNBWebViewActivity.class.getName(), routed.getComponent().getClassName());
        assertEquals(link.getData(), routed.getData());

        ActivityController<BaseKNBWebViewActivity> controller = Robolectric.buildActivity(BaseKNBWebViewActivity.class, routed).setup();
        WebView web = webView(controller.get());
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url, shadow.getLastLoadedUrl());
        // the user agent names the container and the app (KnbEnvironment's app id, KnbInit's channel key)
        String ua = web.getSettings().getUserAgentString();
        assertTrue(ua, ua.contains(" TitansX/11.19.14 KNB/1.0 android/") && ua.endsWith(" mtzp"));

        // the page's title shows in the title bar; back with no history closes the page
        shadow.getWebChromeClient().onReceivedTitle(web, "招聘");
        BaseTitleBar bar = (BaseTitleBar) ((android.view.ViewGroup) web.getParent().getParent()).getChildAt(0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("招聘", bar.title.getText().toString());
        bar.back.performClick();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        assertTrue(shadow.wasDestroyCalled());
    }

    @Test
    public void theSwitchClientLinkSavesTheEmployerClientAndOpensItsPageInTheContainer() {
        String page = AppConfig.appListUrl + "?tab=1";
        Intent link = new Intent(app, com.calmeren.mtzp.activity.SwitchClientActivity.class)
                .setData(Uri.parse("jobapp://jobs.shop.example/switch?IntentData=" + Uri.encode("{\"webUrl\":\"" + page + "\"}")));
        assertTrue(Robolectric.buildActivity(com.calmeren.mtzp.activity.SwitchClientActivity.class, link).setup().get().isFinishing());
        String saved = page + "&from=" + com.calmeren.mtzp.utils.DeviceInfo.getChannel();
        com.calmeren.mtzp.service.bclient.BClientConfig config = com.calmeren.mtzp.service.bclient.BClientConfigStore.getInstance().load();
        assertTrue(config.enabled);
        assertEquals(saved, config.url);

        Intent knb = shadowOf(app).getNextStartedActivity();
        assertEquals("jobapp://jobs.shop.example/gotoknb?url=" + Uri.encode(saved), knb.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, knb.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals(PageNavigator.class.getName(), app.getPackageManager().resolveActivity(knb, 0).activityInfo.name);
        Robolectric.buildActivity(PageNavigator.class, knb).setup();
        BaseKNBWebViewActivity container = Robolectric.buildActivity(BaseKNBWebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(saved, shadowOf(webView(container)).getLastLoadedUrl());
    }

    @Test
    public void aSwitchClientLinkToAPageOffTheWhiteListSavesNoEmployerClient() {
        Intent link = new Intent(app, com.calmeren.mtzp.activity.SwitchClientActivity.class)
                .setData(Uri.parse("jobapp://jobs.shop.example/switch?IntentData=" + Uri.encode("{\"webUrl\":\"https://www.other.example/app?tab=1\"}")));
        assertTrue(Robolectric.buildActivity(com.calmeren.mtzp.activity.SwitchClientActivity.class, link).setup().get().isFinishing());
        assertFalse(com.calmeren.mtzp.service.bclient.BClientConfigStore.getInstance().load().enabled);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aSwitchClientLinkToAPageWithoutAQueryGetsTheChannelAsItsQuery() {
        Intent link = new Intent(app, com.calmeren.mtzp.activity.SwitchClientActivity.class)
                .setData(Uri.parse("jobapp://jobs.shop.example/switch?IntentData=" + Uri.encode("{\"webUrl\":\"" + AppConfig.appListUrl + "\"}")));
        Robolectric.buildActivity(com.calmeren.mtzp.activity.SwitchClientActivity.class, link).setup();
        assertEquals(AppConfig.appListUrl + "?from=" + com.calmeren.mtzp.utils.DeviceInfo.getChannel(),
                com.calmeren.mtzp.service.bclient.BClientConfigStore.getInstance().load().url);
    }

    @Test
    public void aSwitchClientLinkWithoutAPageSavesNoEmployerClient() {
        Intent link = new Intent(app, com.calmeren.mtzp.activity.SwitchClientActivity.class).putExtra("from", "push");
        assertTrue(Robolectric.buildActivity(com.calmeren.mtzp.activity.SwitchClientActivity.class, link).setup().get().isFinishing());
        assertFalse(com.calmeren.mtzp.service.bclient.BClientConfigStore.getInstance().load().enabled);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void atLaunchASavedEmployerClientOpensItsPageInTheContainer() {
        String page = AppConfig.appListUrl + "?from=mtzp";
        com.calmeren.mtzp.service.bclient.BClientConfig config = com.calmeren.mtzp.service.bclient.BClientConfigStore.getInstance().load();
        config.enabled = true;
        config.url = page;
        com.calmeren.mtzp.service.bclient.BClientConfigStore.getInstance().save(config);
        assertTrue(Robolectric.buildActivity(com.calmeren.mtzp.activity.MidwayActivity.class).setup().get().isFinishing());
        Intent knb = shadowOf(app).getNextStartedActivity();
        assertEquals(PageNavigator.class.getName(), app.getPackageManager().resolveActivity(knb, 0).activityInfo.name);
        Robolectric.buildActivity(PageNavigator.class, knb).setup();
        BaseKNBWebViewActivity container = Robolectric.buildActivity(BaseKNBWebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(page, shadowOf(webView(container)).getLastLoadedUrl());
    }

    @Test
    public void aRegisteredRouterTakesItsLinksAndARoutedIntentIsNotRoutedAgain() {
        assertTrue(PageNavigator.registerRouter("webview", new IRouterObserver() {
            @Override
            public boolean onRoute(android.content.Context context, Intent intent) {
                return "/webview".equals(intent.getData().getPath());
            }
        }, com.calmeren.mtzp.activity.WebViewActivity.class));
        assertTrue(!PageNavigator.registerRouter("webview", null, BaseKNBWebViewActivity.class));

        android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        android.os.Bundle extras = new android.os.Bundle();
        extras.putString("IntentData", "{}");
        PageNavigator.openWebPage(new PageNavigator.Options(screen).uri(Uri.parse("jobapp://jobs.shop.example/webview")).bundle(extras).requestCode(7));
        org.robolectric.shadows.ShadowActivity.IntentForResult routed = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(7, routed.requestCode);
        assertEquals(com.calmeren.mtzp.activity.WebViewActivity.class.getName(), routed.intent.getComponent().getClassName());
        assertEquals("{}", routed.intent.getStringExtra("IntentData"));

        Intent again = new Intent(routed.intent).setComponent(null);
        assertTrue(again == com.sankuai.meituan.android.knb.base.RouterIntent.getRedirectIntent(app, again));
        PageNavigator.openWebPage(new PageNavigator.Options(screen).uri(Uri.parse("jobapp://jobs.shop.example/gotoknb?url=x")));
        assertEquals(BaseKNBWebViewActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
