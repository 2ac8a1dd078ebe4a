package com.meituan.android.mtnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;

import com.calmeren.mtzp.service.knb.ShareEmptyActivity;
import com.example.mtnbserver.BridgeServer;
import com.google.gson.JsonObject;
import com.meituan.android.interfaces.TitleBarIcon;
import com.meituan.android.interfaces.JsViewListener;
import com.meituan.android.mtnb.basicBusiness.webview.OnLLButtonListener;
import com.meituan.android.mtnb.basicBusiness.webview.OnWebviewChangedListener;
import com.meituan.android.mtnb.basicBusiness.webview.SetLLButtonCommand;
import com.meituan.android.mtnb.basicBusiness.webview.SetSearchBarCommand;
import com.meituan.android.mtnb.media.ImageCommand;
import com.meituan.android.mtnb.message.OnPublishMessageListener;
import com.meituan.android.mtnb.message.OnSubscribeMessageListener;
import com.meituan.android.mtnb.system.AlertMessage;
import com.meituan.android.mtnb.system.ConfirmMessage;
import com.meituan.android.mtnb.system.OnAlertListener;
import com.meituan.android.mtnb.system.OnConfirmListener;
import com.meituan.android.mtnb.system.OnPromptListener;
import com.meituan.android.mtnb.system.PromptMessage;
import com.meituan.android.mtnb.system.RequestPermissionActivity;
import com.sankuai.android.share.bean.ShareBaseBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The command groups after core.init: webview, proxy, pay and share, system, media and message.
 */
@RunWith(RobolectricTestRunner.class)
public class MtnbCommandsTest {
    private Activity activity;
    private MtnbPage page;
    private final List<String> seen = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new MtnbPage(activity, "https://m.mainsite.example/");
        page.authorize();
    }

    @Test
    public void webviewCommandsDriveTheContainer() {
        page.bridge.setJsViewListener(new JsViewListener() {
            public void onSetTitle(String title, String data) {
                seen.add("title " + title);
            }

            public void onSetHtmlTitle(String title, String data) {
                seen.add("html " + title);
            }

            public void onSetIcon(List<TitleBarIcon> icons) {
                seen.add("icon " + icons.get(0).getText() + " " + icons.get(0).getCallback());
            }

            public void onOpen(String url, String animation) {
                seen.add("open " + url + " " + animation);
            }

            public void onClose(String animation) {
                seen.add("close " + animation);
            }
        });
        page.bridge.setWebviewChangedListener(new OnWebviewChangedListener() {
            public void onBackgroundColorChange(int color) {
                seen.add("color " + Integer.toHexString(color));
            }

            public void onBouncesEnableChanged(int enable) {
            }

            public void onNavigationBarHidden(int flag) {
            }

            public void onScrollEnableChanged(int enable) {
                seen.add("scroll " + enable);
            }

            public void onStatusBarStyleChanged(int style) {
            }
        });
        page.call("webview", "open", "{\"url\":\"https://m.mainsite.example/2\",\"anime\":\"slideUp\"}");
        page.call("webview", "close", "{}");
        page.call("webview", "setTitle", "{\"title\":\"Jobs\"}");
        page.call("webview", "setHtmlTitle", "{\"title\":\"<b>Jobs</b>\"}");
        page.call("webview", "setIcon", "{\"data\":[{\"text\":\"Share\",\"handlerId\":\"icon1\"}]}");
        assertEquals("success", MtnbPage.data(page.call("webview", "setBackgroundColor", "{\"color\":\"FF0000\"}")).get("message").getAsString());
        assertEquals("invalid color value.", MtnbPage.data(page.call("webview", "setBackgroundColor", "{\"color\":\"red\"}")).get("message").getAsString());
        page.call("webview", "setScrollEnabled", "{\"enable\":5}");
        page.bridge.setSearchBarListener(new SetSearchBarCommand.SetSearchBarListener() {
            public void onSetSearchBar(SetSearchBarCommand.SearchBarInput input) {
                seen.add("search " + input.getSearchText());
            }
        });
        page.call("webview", "setSearchBar", "{\"isShowSearch\":1,\"searchText\":\"cook\"}");
        assertEquals(8, seen.size());
        assertEquals("open https://m.mainsite.example/2 slideUp", seen.get(0));
        assertEquals("close slideDown", seen.get(1));
        assertEquals("title Jobs", seen.get(2));
        assertEquals("html <b>Jobs</b>", seen.get(3));
        assertTrue(seen.get(4), seen.get(4).startsWith("icon Share {\"handlerId\":\"icon1\""));
        assertEquals("color ffff0000", seen.get(5));
        assertEquals("scroll 1", seen.get(6));
        assertEquals("search cook", seen.get(7));
    }

    @Test
    public void llButtonAnswersItsClicksUnderItsHandlerId() throws Exception {
        final List<SetLLButtonCommand.LLButtonNotifier> notifiers = new ArrayList<>();
        page.bridge.setLLButtonListener(new OnLLButtonListener() {
            public void onLLButton(Bitmap icon, SetLLButtonCommand.LLButtonNotifier notifier) {
            }

            public void onLLGoBack(SetLLButtonCommand.LLButtonNotifier notifier) {
            }

            public void onLLButton(String text, String icon, int disable, SetLLButtonCommand.LLButtonNotifier notifier) {
                seen.add(text);
                notifiers.add(notifier);
            }
        });
        page.call("webview", "setLLButton", "{\"text\":\"Back\",\"handlerId\":\"ll\"}");
        assertEquals("Back", seen.get(0));
        int before = page.scripts.size();
        notifiers.get(0).notifier();
        assertEquals("ll", page.await(before + 1).get("handlerId").getAsString());
    }

    @Test
    public void proxySendAnswersWithTheServerResponse() throws Exception {
        BridgeServer server = new BridgeServer();
        try {
            int n = page.scripts.size();
            assertNull(page.call("proxy", "send", "{\"url\":\"" + server.url("/echo") + "\",\"body\":\"hi\",\"type\":\"post\",\"handlerId\":\"s1\"}"));
            JsonObject sent = page.await(n + 1);
            assertEquals("s1", sent.get("handlerId").getAsString());
            assertEquals("POST hi", MtnbPage.data(sent).get("data").getAsString());

            page.call("proxy", "send", "{\"url\":\"http://127.0.0.1:1/\",\"type\":\"get\",\"handlerId\":\"s2\"}");
            JsonObject failed = MtnbPage.data(page.await(n + 2));
            assertEquals(1, failed.get("status").getAsInt());
            assertTrue(failed.get("message").getAsString().startsWith("http execute error: "));
        } finally {
            server.stop();
        }
    }

    @Test
    public void proxySendWithoutATypeAnswersWithAGet() throws Exception {
        BridgeServer server = new BridgeServer();
        try {
            int n = page.scripts.size();
            page.call("proxy", "send", "{\"url\":\"" + server.url("/echo") + "\",\"handlerId\":\"s3\"}");
            JsonObject sent = page.await(n + 1);
            assertEquals("s3", sent.get("handlerId").getAsString());
            assertEquals("GET ", MtnbPage.data(sent).get("data").getAsString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void payAndShareAnswerUnpaidAndNotShared() {
        int n = page.scripts.size();
        page.call("pay", "go", "{\"payToken\":\"t\",\"tradeNumber\":\"n1\",\"handlerId\":\"p1\"}");
        JsonObject paid = page.answer(n);
        assertEquals("p1", paid.get("handlerId").getAsString());
        assertEquals(1, MtnbPage.data(paid).get("status").getAsInt());
        assertTrue(MtnbPage.data(paid).get("message").getAsString().startsWith("unpaid"));

        // the share goes to the share screen, which offers every channel; WeChat is not on the device
        page.call("share", "invoke", "{\"title\":\"Job\",\"url\":\"https://m.mainsite.example/1\"}");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("Job", ((ShareBaseBean) share.getParcelableExtra("extra_share_data")).getTitle());
        Robolectric.buildActivity(ShareEmptyActivity.class, share).setup();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        JsonObject shared = MtnbPage.data(page.answer(page.scripts.size() - 1));
        assertEquals(1, shared.get("status").getAsInt());
        assertEquals("unshare", shared.get("message").getAsString());
    }

    @Test
    public void dialogsAnswerWhenTheUserClicks() throws Exception {
        final List<DialogInterface.OnClickListener> clicks = new ArrayList<>();
        page.bridge.setAlertListener(new OnAlertListener() {
            public void onAlert(AlertMessage message, DialogInterface.OnClickListener listener) {
                seen.add(message.getMessage());
                clicks.add(listener);
            }
        });
        page.bridge.setConfirmListener(new OnConfirmListener() {
            public void onConfirm(ConfirmMessage message, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
                clicks.add(cancel);
            }
        });
        page.bridge.setOnPromptListener(new OnPromptListener() {
            public void onPrompt(PromptMessage message, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
                clicks.add(ok);
            }

            public String onGetPromptMessage() {
                return "typed";
            }
        });
        assertNull(page.call("system", "alert", "{\"title\":\"t\",\"message\":\"Saved\"}"));
        assertEquals("Saved", seen.get(0));
        clicks.get(0).onClick(null, 0);
        assertEquals("ok", MtnbPage.data(page.await(2)).get("message").getAsString());

        page.call("system", "confirm", "{\"message\":\"Sure?\"}");
        clicks.get(1).onClick(null, 0);
        JsonObject confirm = MtnbPage.data(page.await(3));
        assertEquals("cancel", confirm.get("message").getAsString());
        assertEquals(false, confirm.getAsJsonObject("data").get("ret").getAsBoolean());

        page.call("system", "prompt", "{\"message\":\"Name?\"}");
        clicks.get(2).onClick(null, 0);
        assertEquals("typed", MtnbPage.data(page.await(4)).getAsJsonObject("data").get("text").getAsString());
    }

    @Test
    public void deviceActionsUseTheSystem() {
        JsonObject installed = MtnbPage.data(page.call("system", "appInstalled", "{\"package\":\"" + activity.getPackageName() + "\"}"));
        assertEquals(0, installed.get("status").getAsInt());
        assertEquals(1, MtnbPage.data(page.call("system", "appInstalled", "{\"package\":\"no.such.app\"}")).get("status").getAsInt());

        page.call("system", "sendSMS", "{\"content\":\"hello\",\"recipients\":\"10086\"}");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("hello", sms.getStringExtra("sms_body"));

        assertNull("answered when the permission screen is done", page.call("system", "getContacts", null));
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(),
                activity.getPackageManager().resolveActivity(ask, 0).activityInfo.name);
        String key = ask.getStringExtra(RequestPermissionActivity.REQUEST_CONTACTS);
        Robolectric.buildActivity(RequestPermissionActivity.class, ask).create();
        assertNull("the permission screen took the listener", MTNB.getAndRemoveListenerObject(key));
    }

    @Test
    public void contactsAnswerWhenThePermissionScreenIsDone() {
        int n = page.scripts.size();
        page.call("system", "getContacts", null);
        assertEquals(n, page.scripts.size());
        RequestPermissionActivity ask = Robolectric.buildActivity(RequestPermissionActivity.class,
                shadowOf(activity).getNextStartedActivity()).create().get();
        ask.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(n + 1, page.scripts.size());
        JsonObject contacts = MtnbPage.data(page.answer(n));
        assertEquals(0, contacts.get("status").getAsInt());
        assertTrue(contacts.getAsJsonObject("data").get("authoried").getAsBoolean());
        assertEquals(0, contacts.getAsJsonObject("data").getAsJsonArray("contactList").size());
    }

    @Test
    public void mediaCommandsGoToTheHostOrSayNotImplemented() {
        assertEquals("Image method not implemented.",
                MtnbPage.data(page.call("media", "previewImage", "{\"urls\":[\"u\"],\"index\":0}")).get("message").getAsString());
        page.bridge.setViewListener(new ImageCommand.ViewListener() {
            public void onImage(ImageCommand.ImageData data, ImageCommand.Listener listener) {
                ImageCommand.ImageResponse response = new ImageCommand.ImageResponse();
                response.message = "picked " + data.getCount();
                listener.onImageResult(response);
            }
        });
        JsonObject picked = page.call("media", "chooseImage", "{\"count\":2}");
        assertEquals("picked 2", MtnbPage.data(picked).get("message").getAsString());
    }

    @Test
    public void messagesReachTheirListeners() {
        page.bridge.setPublishMessageListener(new OnPublishMessageListener() {
            public void onPublishMessage(String action, Object info) {
                seen.add(action + " " + info);
            }
        });
        page.bridge.setSubscribeMessageListener(new OnSubscribeMessageListener() {
            public void onSubscribeMessage(String action, String handlerId) {
                seen.add(action + " " + handlerId);
            }
        });
        assertEquals(0, MtnbPage.data(page.call("message", "publish", "{\"action\":\"saved\",\"info\":\"x\"}")).get("status").getAsInt());
        JsonObject sub = MtnbPage.data(page.call("message", "subscribe", "{\"action\":\"saved\",\"handlerId\":\"sub1\"}"));
        assertEquals("sub1", sub.getAsJsonObject("data").get("subId").getAsString());
        assertEquals(1, MtnbPage.data(page.call("message", "subscribe", "{\"action\":\"saved\"}")).get("status").getAsInt());
        assertEquals("ok", MtnbPage.data(page.call("message", "unsubscribe", "{\"action\":\"saved\",\"subId\":\"sub1\"}")).get("message").getAsString());
        assertEquals("[saved x, saved sub1, saved null]", seen.toString());
    }
}
