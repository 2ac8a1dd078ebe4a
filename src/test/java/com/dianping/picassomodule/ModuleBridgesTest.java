package com.dianping.picassomodule;

import static com.dianping.picassocontroller.vc.PicassoVcListenerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.vc.PicassoVcListener;
import com.dianping.picassomodule.dialog.ActivityProxyFactory;
import com.dianping.picassomodule.dialog.IActivityDialogProxy;
import com.dianping.picassomodule.utils.PMConstant;
import com.dianping.picassomodule.utils.ShareListener;
import com.dianping.picassomodule.utils.ShareManager;
import com.dianping.picassomodule.widget.RoundedCornerLayout;

import com.meituan.android.common.statistics.cache.CacheFactory;
import com.meituan.android.common.statistics.cache.ICacheHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import com.soldedor.ad.feedback.FeedbackSender;
import servers.AdServer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Page scripts call the module bridges (registered by PicassoManager at app start). */
@RunWith(RobolectricTestRunner.class)
public class ModuleBridgesTest {

    /** A page whose "run(args)" calls module.method(args) and keeps what the call gives back. */
    static PicassoVcListener page(Activity activity, String module, String method) throws Exception {
        PicassoVcListener vc = new PicassoVcListener(activity, "Picasso.controller({ got: null,\n"
                + "  run: function (a) { var self = this; self.ret = Picasso.call('" + module + "', '" + method + "', a,"
                + " function (d, e) { self.got = e + ':' + JSON.stringify(d); }); },\n"
                + "  got_: function () { return this.got; }, ret_: function () { return this.ret; } });",
                new JSONBuilder().toJSONObject(), new JSONBuilder().toJSONObject());
        vc.onLoad();
        return vc;
    }

    static String answer(PicassoVcListener vc) throws Exception {
        waitFor(() -> vc.syncCallControllerMethod("got_") != null && !"null".equals(vc.syncCallControllerMethod("got_")));
        return (String) new org.json.JSONTokener(vc.syncCallControllerMethod("got_")).nextValue();
    }

    /** The page a popup opens: it lays itself out through the dialog proxy. */
    public static class PopupPageActivity extends FragmentActivity {
        IActivityDialogProxy proxy;
        Rect margins;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            proxy = ActivityProxyFactory.getProxy(this, (intent, marginInfo) -> {
                margins = marginInfo;
                return new Fragment();
            });
        }
    }

    @Test
    public void popupOpensAPageShownAsADialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoVcListener vc = page(activity, "modulePopup", "popup");
        vc.callControllerMethod("run", new JSONBuilder().put("url", "jobapp://jobs.shop.example/popup").put("type", 1)
                .put("clickMaskToDismiss", true).put("direction", 2).put("maxHeight", 300)
                .put("margin", new JSONBuilder().put("leftMargin", 10).toJSONObject())
                .put("cornerRadius", new JSONBuilder().put("radius", 8).put("leftTop", true).toJSONObject()).toJSONObject());
        assertEquals("success_complete:null", answer(vc));
        Intent popup = shadowOf(activity).getNextStartedActivity();
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals("jobapp://jobs.shop.example/popup", popup.getDataString());
        assertEquals(1, popup.getIntExtra("type", -1));
        assertEquals(2, popup.getIntExtra("anim_direction", -1));
        assertEquals((int) (300 * density + 0.5f), popup.getIntExtra("max_height", -1));
        assertEquals((int) (10 * density + 0.5f), popup.getIntExtra("space_left", -1));
        assertFalse(popup.hasExtra("space_top"));
        assertTrue(popup.getBooleanExtra("top_left_corners", false));
        assertFalse(popup.getBooleanExtra("top_right_corners", true));
        vc.onDestroy();

        // the opened page: a centered dialog with rounded corners, its fragment in the container
        popup.setClass(activity, PopupPageActivity.class);
        PopupPageActivity dialog = Robolectric.buildActivity(PopupPageActivity.class, popup).setup().get();
        assertEquals((int) (10 * density + 0.5f), dialog.margins.left);
        assertEquals(-1, dialog.margins.top);
        assertNotNull(dialog.getSupportFragmentManager().findFragmentByTag("fragment"));
        assertTrue(dialog.findViewById(com.dianping.picassomodule.R.id.pm_dialog_container) instanceof RoundedCornerLayout);
        // a touch outside the dialog closes the page
        dialog.proxy.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -50, -50, 0));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void fixedLineWithExtensionIsCalledWithTheExtensionAfterThePause() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        PicassoVcListener vc = page(activity, "modulePhoneCall", "dial");
        vc.callControllerMethod("run", new JSONBuilder().put("number", "010-12345678-123").toJSONObject());
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("tel:010-12345678,,123", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        vc.onDestroy();
    }

    @Test
    public void navigatorAndPhoneCallOpenTheirScreens() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoVcListener vc = page(activity, "moduleNavigator", "navigateTo");
        vc.callControllerMethod("run", new JSONBuilder().put("url", "jobapp://jobs.shop.example/guide").toJSONObject());
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("jobapp://jobs.shop.example/guide", open.getDataString());
        assertEquals(activity.getPackageName(), open.getPackage());
        vc.onDestroy();

        // a plain number opens the dialer; an extension number is called directly once allowed
        vc = page(activity, "modulePhoneCall", "dial");
        vc.callControllerMethod("run", new JSONBuilder().put("number", "010-12345678").toJSONObject());
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-12345678", dial.getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        vc.callControllerMethod("run", new JSONBuilder().put("number", "13812345678-123").toJSONObject());
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13812345678,,123", call.getDataString());
        vc.onDestroy();
    }

    @Test
    public void cacheKeepsObjectsUntilRemoved() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoVcListener set = page(activity, "moduleCache", "set");
        set.callControllerMethod("run", new JSONBuilder().put("value", new JSONBuilder().put("n", 3).toJSONObject()).toJSONObject());
        waitFor(() -> set.syncCallControllerMethod("ret_") != null);
        String key = set.syncCallControllerMethod("ret_").replace("\"", "");
        assertTrue(key.startsWith("PMCache_"));

        PicassoVcListener get = page(activity, "moduleCache", "get");
        get.callControllerMethod("run", new JSONBuilder().put("key", key).toJSONObject());
        assertEquals("success_complete:{\"n\":3}", answer(get));
        PicassoVcListener remove = page(activity, "moduleCache", "remove");
        remove.callControllerMethod("run", new JSONBuilder().put("key", key).toJSONObject());
        answer(remove);
        PicassoVcListener again = page(activity, "moduleCache", "get");
        again.callControllerMethod("run", new JSONBuilder().put("key", key).toJSONObject());
        assertEquals("fail:{}", answer(again));
        for (PicassoVcListener vc : new PicassoVcListener[]{set, get, remove, again}) {
            vc.onDestroy();
        }
    }

    @Test
    public void shareOpensTheShareScreenAndReportsItsResult() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoVcListener vc = page(activity, "moduleShare", "directShare");
        vc.callControllerMethod("run", new JSONBuilder().put("type", 2).put("title", "Job").put("url", "https://jobs.example/1").toJSONObject());
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("otherapp://www.shop.example/gc/pmshare", share.getDataString());
        assertEquals("Job", share.getBundleExtra("share_data").getString("share_data_title"));
        assertTrue(share.getBooleanExtra("isdirect", false));
        String code = share.getStringExtra("listenercode");
        // the share screen takes the listener back by its code and tells the result
        ShareListener listener = (ShareListener) ShareManager.getInstance().getAndRemoveListenerObject(code);
        assertNull(ShareManager.getInstance().getAndRemoveListenerObject(code));
        listener.onShare(2, PMConstant.ShareResultStatus.Cancel, "cancelled");
        assertEquals("success_complete:{\"type\":2,\"status\":2,\"errorString\":\"cancelled\"}", answer(vc));
        vc.onDestroy();
    }

    @Test
    public void actionSheetAnswersTheTappedRowOrMinusOneOnCancel() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoVcListener vc = page(activity, "moduleListDialog", "actionSheet");
        JSONObject sheet = new JSONBuilder().put("title", "Sort").put("actionItems", new JSONArray()
                .put(new JSONBuilder().put("title", "Newest").toJSONObject())
                .put(new JSONBuilder().put("title", "Nearest").toJSONObject())).toJSONObject();
        vc.callControllerMethod("run", sheet);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Nearest", dialog.getListView().getAdapter().getItem(1));
        shadowOf(dialog).clickOnItem(1);
        assertEquals("success_complete:{\"index\":1}", answer(vc));
        vc.onDestroy();

        PicassoVcListener cancelled = page(activity, "moduleListDialog", "actionSheet");
        cancelled.callControllerMethod("run", sheet);
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().cancel();
        assertEquals("success_complete:{\"index\":-1}", answer(cancelled));
        cancelled.onDestroy();
    }

    @Test
    public void statisticsClickIsStoredWithItsLabs() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoVcListener vc = page(activity, "moduleStatistics", "click");
        vc.callControllerMethod("run", new JSONBuilder().put("category", "jobs").put("bid", "b_job_card_mc")
                .put("cid", "c_job_list").put("labs", new JSONBuilder().put("job_id", 42).toJSONObject()).toJSONObject());
        waitFor(() -> {
            List<ICacheHandler.Event> events = CacheFactory.getDBCacheHandler(activity).query(1000);
            for (ICacheHandler.Event event : events) {
                JSONObject evs = event.getEvs();
                if ("b_job_card_mc".equals(evs.optString("val_bid")) && "c_job_list".equals(evs.optString("val_cid"))
                        && evs.optJSONObject("val_lab") != null && "42".equals(evs.optJSONObject("val_lab").optString("job_id"))) {
                    return true;
                }
            }
            return false;
        });
        vc.onDestroy();
    }

    @Test
    public void adFeedbackIsPostedToTheAdServer() throws Exception {
        AdServer server = new AdServer();
        String host = FeedbackSender.host;
        FeedbackSender.host = server.url();
        try {
            android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
            app.packageName = "com.dianping.v1";
            app.versionName = "10.2";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            PicassoVcListener vc = page(activity, "moduleMidasFeedback", "feedback");
            vc.callControllerMethod("run", new JSONBuilder().put("act", 3).put("feedback", "fb-7")
                    .put("thirdURLs", new JSONArray().put(server.url() + "/track?id=4"))
                    .put("extra", new JSONBuilder().put("pos", "2").toJSONObject()).toJSONObject());
            assertEquals("success_complete:{}", answer(vc));
            waitFor(() -> server.hits.size() >= 2);
            assertTrue(server.hits.get(0), server.hits.get(0).startsWith("POST /feedback") && server.hits.get(0).endsWith("feedback=fb-7&act=3&pos=2"));
            assertTrue(server.hits.get(1).startsWith("GET /track?id=4"));
            vc.onDestroy();
        } finally {
            FeedbackSender.host = host;
            server.stop();
        }
    }
}
