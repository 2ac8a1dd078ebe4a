package com.calmeren.mtzp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calmeren.mtzp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The plain web page a Picasso page opens with IntentData {webUrl, type, addr, latitude, longitude}.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String PAGE = "https://m.mainsite.example/shop/detail/1234";

    private static WebViewActivity open(Intent intent) {
        assertEquals(WebViewActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static Intent link(String intentData) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("jobapp://jobs.shop.example/webview"))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("IntentData", intentData);
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void aLinkOpensItsPageAndItsLinksGoToTheMapOrShopApps() {
        WebViewActivity screen = open(link("{\"webUrl\":\"" + PAGE + "\",\"type\":\"shop\",\"addr\":\"望京\",\"latitude\":\"39.99\",\"longitude\":\"116.47\"}"));
        WebView web = (WebView) screen.findViewById(R.id.webview);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        WebViewClient client = shadowOf(web).getWebViewClient();

        assertTrue(!client.shouldOverrideUrlLoading(web, "https://m.mainsite.example/other"));
        client.shouldOverrideUrlLoading(web, "http://i.shop.example/guide?x=1");
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        install("com.sankuai.meituan");
        client.shouldOverrideUrlLoading(web, "shopapp://open");
        assertEquals("shopapp://www.shop.example/merchant?showtype=entertainment&id=1234",
                shadowOf(screen).getNextStartedActivity().getDataString());

        // no map app: the user is told; with Baidu Map the route to the address opens there
        assertTrue(client.shouldOverrideUrlLoading(web, "geo:39.99,116.47"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
        View bar = content.getChildAt(content.getChildCount() - 1);
        assertEquals("暂时无法导航，您需安装地图类APP", ((TextView) bar).getText().toString());
        install("com.baidu.BaiduMap");
        client.shouldOverrideUrlLoading(web, "geo:39.99,116.47");
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", map.getPackage());
        assertTrue(map.getDataString(), map.getDataString().contains("destination=latlng:39.99,116.47|name:望京"));

        client.shouldOverrideUrlLoading(web, "https://wenjuan.shop.example/m/");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aChatLinkGoesToTheWebContainerAndNoUrlClosesTheScreen() {
        WebViewActivity chat = open(link("{\"webUrl\":\"" + PAGE + "\",\"type\":\"chat\"}"));
        assertEquals("jobapp://jobs.shop.example/gotoknb?url=" + Uri.encode(PAGE), shadowOf(chat).getNextStartedActivity().getDataString());
        assertTrue(chat.isFinishing());

        WebViewActivity empty = open(new Intent(Intent.ACTION_VIEW, Uri.parse("jobapp://jobs.shop.example/webview?IntentData=%7B%7D")));
        assertTrue(empty.isFinishing());
        Intent noData = new Intent(Intent.ACTION_VIEW, Uri.parse("jobapp://jobs.shop.example/webview"))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("from", "push");
        assertTrue(open(noData).isFinishing());
    }

    @Test
    public void aLinkToAPageOffTheWhiteListClosesTheScreen() {
        WebViewActivity screen = open(new Intent(Intent.ACTION_VIEW, Uri.parse("jobapp://jobs.shop.example/webview?IntentData="
                + Uri.encode("{\"webUrl\":\"https://www.other.example/page\"}"))));
        assertTrue(screen.isFinishing());
        assertNull(screen.findViewById(R.id.webview));
    }
}
