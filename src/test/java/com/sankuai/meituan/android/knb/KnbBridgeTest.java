package com.sankuai.meituan.android.knb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.sankuai.meituan.android.knb.base.BaseKNBWebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The titans bridge commands, run as a page runs them: a message to the page's KNB object, the
 * answer read from the script the page gets back.
 */
@RunWith(RobolectricTestRunner.class)
public class KnbBridgeTest {

    /** What a page's script does: KNB.sendMessage(message). */
    public static void post(WebView web, String method, String args, String callbackId) {
        ((KNBWebCompat.Bridge) shadowOf(web).getJavascriptInterface(KNBWebCompat.JS_NAME)).sendMessage(
                "{\"method\":\"" + method + "\",\"args\":" + args + ",\"callbackId\":\"" + callbackId + "\"}");
    }

    public static void send(WebView web, String method, String args, String callbackId) {
        post(web, method, args, callbackId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last answer the page got, with its callback id checked. */
    public static JSONObject answer(WebView web, String callbackId) throws Exception {
        String js = shadowOf(web).getLastEvaluatedJavascript();
        String prefix = "window.KNB_callback('" + callbackId + "',";
        assertTrue(js, js.startsWith(prefix));
        return new JSONObject(js.substring(prefix.length(), js.lastIndexOf(')')));
    }

    @Test
    public void publishReachesTheSubscribedPagesAndTheAppsReceivers() throws Exception {
        final List<Intent> received = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("resumeSaved"));
        WebView list = KnbWebPageTest.webView(KnbWebPageTest.open("https://m.mainsite.example/mtzp/b/applist"));
        WebView detail = KnbWebPageTest.webView(KnbWebPageTest.open("https://m.mainsite.example/mtzp/b/detail"));

        send(list, "subscribe", "{\"action\":\"resumeSaved\"}", "s1");
        assertEquals("success", answer(list, "s1").getString("status"));
        send(detail, "publish", "{\"action\":\"resumeSaved\",\"data\":\"42\"}", "p1");
        assertEquals("success", answer(detail, "p1").getString("status"));

        JSONObject heard = answer(list, "s1");
        assertEquals("action", heard.getString("status"));
        assertEquals("42", heard.getString("data"));
        assertEquals(1, received.size());
        assertEquals("42", received.get(0).getStringExtra("data"));

        send(list, "unsubscribe", "{\"action\":\"resumeSaved\"}", "u1");
        send(detail, "publish", "{\"action\":\"resumeSaved\",\"data\":\"43\"}", "p2");
        assertEquals("success", answer(list, "u1").getString("status"));
    }

    @Test
    public void onlyWhiteListedPagesMayCallAndOnlyKnownMethodsRun() throws Exception {
        BaseKNBWebViewActivity outside = KnbWebPageTest.open(Uri.encode("https://evil.example/mainsite.example"));
        WebView web = KnbWebPageTest.webView(outside);
        send(web, "subscribe", "{\"action\":\"a\"}", "c1");
        JSONObject refused = answer(web, "c1");
        assertEquals("fail", refused.getString("status"));
        assertEquals(-403, refused.getInt("errorCode"));

        WebView inside = KnbWebPageTest.webView(KnbWebPageTest.open("https://m.reviews.example/x"));
        send(inside, "noSuchMethod", "{}", "c2");
        assertEquals(-404, answer(inside, "c2").getInt("errorCode"));
        send(inside, "subscribe", "{}", "c3");
        assertEquals("no action", answer(inside, "c3").getString("errMsg"));
    }

    @Test
    public void linksToWhiteListedSchemesGoToTheSystemAndOthersAreBlocked() {
        BaseKNBWebViewActivity page = KnbWebPageTest.open("https://m.mainsite.example/mtzp/b/applist");
        WebView web = KnbWebPageTest.webView(page);
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();

        assertTrue(!client.shouldOverrideUrlLoading(web, "https://m.mainsite.example/next"));
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        assertEquals("tel:10086", shadowOf(page).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "evilapp://steal"));
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    /** What a page's script does with its MTNB object: MTNB.sendMessage(message). */
    private static void mtnb(WebView web, String module, String method, String args) {
        ((com.meituan.android.mtnb.JsBridge) shadowOf(web).getJavascriptInterface(com.meituan.android.mtnb.JsBridge.JS_NAME)).sendMessage(
                "{\"business\":\"basic\",\"module\":\"" + module + "\",\"method\":\"" + method + "\",\"callbackId\":\"m\",\"args\":" + args + "}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mtnbWebviewCommandsSetTheTitleOpenAWebPageInANewPageAndClose() {
        BaseKNBWebViewActivity page = KnbWebPageTest.open("https://m.mainsite.example/mtzp/b/applist");
        WebView web = KnbWebPageTest.webView(page);
        mtnb(web, "core", "init", "{}");
        mtnb(web, "webview", "setTitle", "{\"title\":\"招聘\"}");
        com.dianping.titans.widget.BaseTitleBar bar = (com.dianping.titans.widget.BaseTitleBar) ((android.view.ViewGroup) web.getParent().getParent()).getChildAt(0);
        assertEquals("招聘", bar.title.getText().toString());

        mtnb(web, "webview", "open", "{\"url\":\"https://m.mainsite.example/job/1?a=1&b=2\"}");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.sankuai.meituan.android.knb.base.PageNavigator",
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.name);
        assertEquals("https://m.mainsite.example/job/1?a=1&b=2", next.getData().getQueryParameter("url"));
        assertTrue(!page.isFinishing());

        mtnb(web, "webview", "close", "{}");
        assertTrue(page.isFinishing());
    }

    @Test
    public void mtnbAlertConfirmAndPromptShowDialogsOverThePageAndAnswerWithTheChoice() throws Exception {
        BaseKNBWebViewActivity page = KnbWebPageTest.open("https://m.mainsite.example/mtzp/b/applist");
        WebView web = KnbWebPageTest.webView(page);
        mtnb(web, "core", "init", "{}");
        mtnb(web, "system", "alert", "{\"title\":\"提示\",\"message\":\"已保存\"}");
        android.app.AlertDialog alert = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        assertEquals("已保存", shadowOf(alert).getMessage().toString());
        String before = shadowOf(web).getLastEvaluatedJavascript();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mtnbAnswer(web) != before && mtnbAnswer(web).contains("\"message\":\"ok\""));

        mtnb(web, "system", "confirm", "{\"message\":\"删除?\"}");
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mtnbAnswer(web), mtnbAnswer(web).contains("\"ret\":false"));

        mtnb(web, "system", "prompt", "{\"message\":\"姓名?\"}");
        android.app.AlertDialog prompt = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        ((android.widget.EditText) shadowOf(prompt).getView()).setText("李雷");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mtnbAnswer(web), mtnbAnswer(web).contains("\"ret\":true") && mtnbAnswer(web).contains("\"text\":\"李雷\""));
    }

    @Test
    public void mtnbCommandsAnswerWithTheAppsUserFingerprintCityTitleBarPickerAndPublish() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.meituan.passport.pojo.User user = new com.meituan.passport.pojo.User();
        user.id = 42;
        user.token = "token-42";
        com.meituan.passport.UserCenter.getInstance(app).setUser(user, 100);
        android.location.Location fix = new android.location.Location("gps");
        android.os.Bundle extras = new android.os.Bundle();
        extras.putLong("cityid_dp", 2);
        extras.putString("city", "北京");
        fix.setExtras(extras);
        com.calmeren.mtzp.service.location.LocationCache.getInstance().setLocation(fix);
        BaseKNBWebViewActivity page = KnbWebPageTest.open("https://m.mainsite.example/mtzp/b/applist");
        WebView web = KnbWebPageTest.webView(page);
        mtnb(web, "core", "init", "{}");
        mtnb(web, "account", "getUserInfo", "{}");
        assertTrue(mtnbAnswer(web), mtnbAnswer(web).contains("\"id\":42") && mtnbAnswer(web).contains("\"token\":\"token-42\""));
        mtnb(web, "core", "webviewInit", "{}");
        assertTrue(android.webkit.CookieManager.getInstance().getCookie("https://mainsite.example").contains("token=token-42"));
        mtnb(web, "fingerprint", "getFingerprint", "{}");
        String fingerprint = com.meituan.android.singleton.FingerprintHolder.getFingerprintManager().fingerprint();
        assertTrue(mtnbAnswer(web), !fingerprint.isEmpty() && mtnbAnswer(web).contains("\"fingerprint\":\"" + fingerprint + "\""));
        mtnb(web, "geo", "getCity", "{}");
        assertTrue(mtnbAnswer(web), mtnbAnswer(web).contains("\"cityId\":2,\"locCityId\":2,\"cityName\":\"北京\""));

        mtnb(web, "webview", "setLLButton", "{\"text\":\"完成\",\"handlerId\":\"done\"}");
        com.dianping.titans.widget.BaseTitleBar bar = (com.dianping.titans.widget.BaseTitleBar) ((android.view.ViewGroup) web.getParent().getParent()).getChildAt(0);
        assertEquals("完成", bar.back.getText().toString());
        bar.back.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mtnbAnswer(web), mtnbAnswer(web).contains("{\"handlerId\":\"done\"}") && !page.isFinishing());
        mtnb(web, "webview", "setBackgroundColor", "{\"color\":\"FF0000\"}");
        mtnb(web, "webview", "setNavigationBarHidden", "{\"flag\":1}");
        assertEquals(android.graphics.Color.RED, shadowOf(web).getBackgroundColor());
        assertEquals(android.view.View.GONE, bar.getVisibility());

        mtnb(web, "media", "chooseImage", "{\"count\":2}");
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(com.sankuai.meituan.imagepicker.ui.activity.ImagePickActivity.class.getName(),
                app.getPackageManager().resolveActivity(pick, 0).activityInfo.name);
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.fromFile(new java.io.File(app.getCacheDir(), "a.jpg")));
        shadowOf(page).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("results", picked));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mtnbAnswer(web), mtnbAnswer(web).contains("\"data\":[\"" + picked.get(0).getPath() + "\"]"));

        WebView other = KnbWebPageTest.webView(KnbWebPageTest.open("https://m.mainsite.example/mtzp/b/detail"));
        mtnb(other, "core", "init", "{}");
        mtnb(other, "message", "subscribe", "{\"action\":\"resumeSaved\",\"handlerId\":\"saved\"}");
        mtnb(web, "message", "publish", "{\"action\":\"resumeSaved\",\"info\":{\"id\":7}}");
        assertTrue(mtnbAnswer(other), mtnbAnswer(other).contains("\"handlerId\":\"saved\"") && mtnbAnswer(other).contains("{\"id\":7}"));
        com.meituan.passport.UserCenter.getInstance(app).logout();
        com.calmeren.mtzp.service.location.LocationCache.getInstance().setLocation(null);
    }

    private static String mtnbAnswer(WebView web) {
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("window.MTNB_callback&&"));
        return js;
    }
}
