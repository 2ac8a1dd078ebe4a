package com.calmeren.mtzp.service.knb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.meituan.android.mtnb.MTNB;
import com.sankuai.android.share.bean.ShareBaseBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Sharing through ShareEmptyActivity: the bridge parks its callback in MTNB and starts the screen
 * with the bean and the channel flags; the result comes back to the callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareEmptyActivityTest {

    static final class Results extends ShareResultCallback {
        final List<String> got = new ArrayList<>();

        @Override
        public void onShareComplete(int channel) {
            got.add("complete " + channel);
        }

        @Override
        public void onShareFailed(int code, String message) {
            got.add(code + " " + message);
        }
    }

    private static ShareEmptyActivity share(int channels, Results results) {
        MTNB.addListenerObject(String.valueOf(results.hashCode()), results);
        Intent intent = new Intent("com.calmeren.mtzp.intent.mtbn_share_empty")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("extra_share_data", new ShareBaseBean("招聘", "快来看", "https://m.mainsite.example/job/1", "https://img.example/1.jpg"))
                .putExtra("listenercode", String.valueOf(results.hashCode()))
                .putExtra("extra_show_channel", channels);
        assertEquals(ShareEmptyActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(ShareEmptyActivity.class, intent).setup().get();
    }

    @Test
    public void aSingleChannelSharesAtOnceOrReportsTheMissingApp() {
        Results noWeChat = new Results();
        assertTrue(share(128, noWeChat).isFinishing());
        assertEquals("[-502 can not find share channel,you should install channel app first]", noWeChat.got.toString());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        Results moments = new Results();
        share(256, moments);
        // the share waits for WeChat's answer, which WXEntryActivity broadcasts: here cancelled
        assertEquals("[]", moments.got.toString());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("weixinshare")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("result", -2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[-300 unshare]", moments.got.toString());

        // Weibo is not on the device
        Results weibo = new Results();
        share(1, weibo);
        assertEquals("[-300 unshare]", weibo.got.toString());
        Results unknown = new Results();
        share(64, unknown);
        assertEquals("[-500 native do not support]", unknown.got.toString());
    }

    @Test
    public void severalChannelsAreOfferedAndThePickedOneIsShared() {
        Results results = new Results();
        ShareEmptyActivity screen = share(128 | 512 | 1, results);
        AlertDialog panel = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ShadowAlertDialog shadow = shadowOf(panel);
        assertEquals(3, shadow.getItems().length);
        assertEquals("QQ好友", shadow.getItems()[1].toString());
        shadow.clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[-300 unshare]", results.got.toString());
        assertTrue(screen.isFinishing());
    }
}
