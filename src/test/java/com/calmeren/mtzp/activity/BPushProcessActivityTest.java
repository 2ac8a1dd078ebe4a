package com.calmeren.mtzp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calmeren.mtzp.service.push.PushConfig;
import com.dianping.base.push.pushservice.PushMessageManager;
import com.dianping.base.push.pushservice.PushService;
import com.meituan.android.common.statistics.cache.CacheFactory;
import com.meituan.android.common.statistics.cache.ICacheHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A tapped employer push notification opens its page in the web container. */
@RunWith(RobolectricTestRunner.class)
public class BPushProcessActivityTest {
    @Test
    public void notificationOpensThePushedPageThroughTheJumpScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushService.init(app, new PushConfig(app));
        PushMessageManager.getInstance(app).handleNotification(new JSONObject()
                .put("pushmsgid", "b1").put("content", "新的投递")
                .put("url", "imantou://i-mantou.meituan.com/bpush?url=https%3A%2F%2Fb.example%2Fresume%3Fid%3D7"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tapped = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(BPushProcessActivity.class.getName(),
                app.getPackageManager().resolveActivity(tapped, 0).activityInfo.name);

        BPushProcessActivity screen = Robolectric.buildActivity(BPushProcessActivity.class, tapped).setup().get();
        assertEquals("imantou://i-mantou.meituan.com/gotoknb?url=" + Uri.encode("https://b.example/resume?id=7"),
                shadowOf(screen).getNextStartedActivity().getDataString());
        assertTrue(screen.isFinishing());
        // the push click is stored in the statistics cache, to be reported in the next batch
        List<String> bids = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 5000; !bids.contains("b_mtzp_ialw0skn_mc") && System.currentTimeMillis() < end; Thread.sleep(20)) {
            bids.clear();
            for (ICacheHandler.Event event : CacheFactory.getDBCacheHandler(app).query(1000)) {
                bids.add(event.getEvs().optString("val_bid"));
            }
        }
        assertTrue(bids.contains("b_mtzp_ialw0skn_mc"));
    }
}
