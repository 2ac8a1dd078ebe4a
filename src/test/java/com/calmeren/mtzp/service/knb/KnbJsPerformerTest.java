package com.calmeren.mtzp.service.knb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import com.calmeren.mtzp.service.location.LocationCache;
import com.calmeren.mtzp.wxapi.WXEntryActivity;
import com.meituan.android.singleton.ContextHolder;
import com.meituan.passport.AccountManager;
import com.meituan.passport.PassportConfig;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.android.knb.KnbBridgeTest;
import com.sankuai.meituan.android.knb.KnbWebPageTest;
import com.sankuai.meituan.android.knb.base.BaseKNBWebViewActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import servers.PassportServer;

/**
 * The bridge calls the app answers (KnbJsPerformer), run from a page of the web container.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KnbJsPerformerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PassportServer passport;
    private BaseKNBWebViewActivity page;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        passport = new PassportServer();
        PassportConfig.setHost(passport.url());
        // each test has its own application: the passport singletons start again on it
        for (String name : new String[]{"instance", "userCenter", "appContext"}) {
            Field field = AccountManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field instance = UserCenter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ContextHolder.setContext(app);
        LocationCache.getInstance().setLocation(null);
        page = KnbWebPageTest.open("https://m.mainsite.example/mtzp/b/applist");
        web = KnbWebPageTest.webView(page);
    }

    @After
    public void tearDown() {
        passport.stop();
    }

    private JSONObject call(String method, String args) throws Exception {
        KnbBridgeTest.send(web, method, args, method);
        return KnbBridgeTest.answer(web, method);
    }

    /** Runs the main looper until the page's last answer is to callbackId (work off the main thread). */
    private JSONObject await(String callbackId) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadowOf(web).getLastEvaluatedJavascript();
            if (js != null && js.startsWith("window.KNB_callback('" + callbackId + "',")) {
                return KnbBridgeTest.answer(web, callbackId);
            }
        }
        throw new AssertionError("no answer to " + callbackId + ": " + shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void userInfoLoginAndLogout() throws Exception {
        JSONObject nobody = call("getUserInfo", "{}");
        assertEquals("-1", nobody.getString("userId"));
        assertEquals("mtzp", nobody.getString("type"));
        assertEquals("mtzp", nobody.getString("channel"));

        KnbBridgeTest.send(web, "login", "{}", "login");
        assertEquals("com.meituan.android.intent.action.login", shadowOf(app).getNextStartedActivity().getAction());

        User user = new User();
        user.id = 42;
        user.token = "token-42";
        UserCenter.getInstance(app).setUser(user, 100);
        JSONObject loggedIn = call("login", "{}");
        assertEquals("42", loggedIn.getString("userId"));
        assertEquals("token-42", loggedIn.getString("token"));

        JSONObject out = call("logout", "{}");
        assertEquals("0", out.getString("status"));
        assertTrue(!UserCenter.getInstance(app).isLogin());
    }

    @Test
    public void locationNeedsThePermissionAndIsCachedForTheCityLookup() throws Exception {
        JSONObject noAuth = call("getLocation", "{}");
        assertEquals(-101, noAuth.getInt("errorCode"));
        assertEquals("city info is null", call("getCityInfo", "{}").getString("errMsg"));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        KnbBridgeTest.send(web, "getLocation", "{\"mode\":\"normal\",\"timeout\":5000}", "loc");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.98);
        fix.setLongitude(116.48);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        android.os.Bundle extras = new android.os.Bundle();
        extras.putLong("cityid_dp", 2);
        extras.putString("city", "北京");
        fix.setExtras(extras);
        shadowOf(manager).simulateLocation(fix);
        JSONObject located = await("loc");
        assertEquals(39.98, located.getDouble("lat"), 1e-6);
        assertEquals(116.48, located.getDouble("lng"), 1e-6);

        JSONObject city = call("getCityInfo", "{}");
        assertEquals("北京", city.getString("cityName"));
        assertEquals("2", city.getString("cityId"));
    }

    @Test
    public void chosenImagesComeBackScaledAsDataOrAsLocalIdsThePageCanLoad() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.fromFile(photo));

        KnbBridgeTest.send(web, "chooseImage", "{\"count\":2,\"maxWidth\":100}", "img");
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("com.meituan.android.intent.action.pick_review_photo", pick.getAction());
        assertEquals(2, pick.getIntExtra("lmits", 0));
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("results", picked));
        JSONObject image = await("img").getJSONArray("images").getJSONObject(0);
        assertEquals(100, image.getInt("width"));
        assertEquals(75, image.getInt("height"));
        String localId = image.getString("localId");
        assertEquals(photo.getAbsolutePath(), com.dianping.titans.utils.LocalIdUtils.getFile(localId).getAbsolutePath());
        assertEquals("100", Uri.parse(localId).getQueryParameter("maxWidth"));
        assertEquals("image/jpeg", com.dianping.titans.service.OfflineBundleTest.request(web, localId).getMimeType());

        KnbBridgeTest.send(web, "chooseImage", "{\"returnType\":\"base64\",\"maxHeight\":30}", "b64");
        pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(9, pick.getIntExtra("lmits", 0));
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("results", picked));
        image = await("b64").getJSONArray("images").getJSONObject(0);
        assertEquals(40, image.getInt("width"));
        assertTrue(image.getString("localId").startsWith("data:image/jpeg;base64,/9j/"));

        KnbBridgeTest.send(web, "chooseImage", "{\"source\":\"camera\"}", "cam");
        assertEquals("permission denied for camera or external sdcard.", KnbBridgeTest.answer(web, "cam").getString("errMsg"));
    }

    @Test
    public void sharesGoThroughTheShareScreenAndBadArgumentsAreRefused() throws Exception {
        KnbBridgeTest.send(web, "share", "{\"channel\":128,\"title\":\"招聘\",\"url\":\"https://m.mainsite.example/job/1\"}", "share");
        Intent share = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).getNextStartedActivity();
        assertEquals(ShareEmptyActivity.class.getName(), app.getPackageManager().resolveActivity(share, 0).activityInfo.name);
        Robolectric.buildActivity(ShareEmptyActivity.class, share).setup();
        assertEquals(-502, KnbBridgeTest.answer(web, "share").getInt("errorCode"));

        // with WeChat on the device the WeChat SDK is handed a web page message made of the share
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        KnbBridgeTest.send(web, "share", "{\"channel\":256,\"title\":\"招聘\",\"content\":\"快来看\",\"url\":\"https://m.mainsite.example/job/1\"}", "moments");
        Robolectric.buildActivity(ShareEmptyActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        SendMessageToWX.Req sent = new SendMessageToWX.Req(toWeChat.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.scene);
        assertEquals("招聘 快来看 https://m.mainsite.example/job/1", sent.message.title + " " + sent.message.description
                + " " + ((WXWebpageObject) sent.message.mediaObject).webpageUrl);
        // WeChat answers through the SDK to WXEntryActivity, whose broadcast reaches the page
        ContextWrapper weChatApp = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.transaction = sent.transaction;
        WXAPIFactory.createWXAPI(weChatApp, "YOUR_WECHAT_APP_ID", false).sendResp(resp);
        Intent answer = shadowOf(app).getNextStartedActivity().setClass(app, WXEntryActivity.class)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, KnbBridgeTest.answer(web, "moments").getInt("channel"));

        assertEquals(-401, call("shareImage", "{\"channel\":2,\"image\":\"https://img.example/1.jpg\"}").getInt("errorCode"));
        assertEquals(-400, call("shareImage", "{\"channel\":1}").getInt("errorCode"));
        assertEquals(-401, call("shareImage", "{\"channel\":1,\"image\":\"/sdcard/not-a-local-id.jpg\"}").getInt("errorCode"));
        assertEquals("missing id", call("shareMiniProgram", "{\"path\":\"/p\"}").getString("errMsg"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
