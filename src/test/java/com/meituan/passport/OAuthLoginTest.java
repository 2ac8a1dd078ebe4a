/*
 * Hosts OAuthFragment on its own in a PassportActivity, with an OAuth plugin whose items come from
 * the test's list and which has an intent only for weixin. One test adds three items to check the
 * row's layout and the more dialog, where an entry without an intent shows an error message. The
 * others run the weixin authorization through activity results, once successful and once
 * cancelled. The app's plugin is saved in setUp and restored in tearDown.
 */
package com.meituan.passport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.passport.mtui.oauth.OAuthDialogFragment;
import com.meituan.passport.mtui.oauth.OAuthFragment;
import com.meituan.passport.plugins.OAuthPlugin;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.pojo.OAuthItem;
import com.meituan.passport.pojo.OAuthResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import servers.PassportServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The third-party login row of the login pages: its buttons (three and "more" beyond four), a type
 * the app can't serve, and a WeChat login that ends the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OAuthLoginTest {
    private PassportServer server;
    private OAuthPlugin appOAuthPlugin;
    private PassportActivity screen;
    /**
     * Items the plugin returns; tests fill the list before calling showRow.
     */
    private final List<OAuthItem> appItems = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new PassportServer();
        PassportConfig.setHost(server.url());
        PassportTestSupport.resetUserCenter();
        appOAuthPlugin = PassportPlugins.getInstance().getOAuthPlugin();
        PassportPlugins.getInstance().setOAuthPlugin(new OAuthPlugin() {
            @Override
            public List<OAuthItem> getOAuthItems() {
                return appItems;
            }

            @Override
            public Intent getOAuthIntent(String type) {
                // Only weixin gets an intent, and any other type yields null, which is how the
                // douyin entry reaches the error message.
                return "weixin".equals(type) ? new Intent("test.oauth.weixin") : null;
            }

            @Override
            public OAuthResult parseOAuthResult(Intent data) {
                OAuthResult result = new OAuthResult();
                result.type = "weixin";
                result.token = "code-1";
                // The openid comes from the result intent, so the test decides which server
                // account the login matches.
                result.openid = data.getStringExtra("openid");
                return result;
            }
        });
    }

    @After
    public void tearDown() {
        PassportPlugins.getInstance().setOAuthPlugin(appOAuthPlugin);
        server.stop();
    }

    private OAuthFragment showRow() {
        // Kept in a field so that tests can read the activity's results and started intents.
        screen = Robolectric.buildActivity(PassportActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("arg_fragment_type", "dynamic");
        OAuthFragment row = OAuthFragment.newInstance(OAuthFragment.class, args);
        // commitNow attaches the fragment synchronously, so its view exists when the method
        // returns.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, row).commitNow();
        return row;
    }

    private static View button(OAuthFragment row, String type) {
        // Row buttons carry their OAuth type as the view tag, and the more button is tagged more.
        return row.getView().findViewWithTag(type);
    }

    @Test
    public void moreThanFourEntriesShowThreeAndMore() {
        appItems.addAll(Arrays.asList(new OAuthItem("alipay", "支付宝", R.drawable.passport_close),
                new OAuthItem("weibo", "微博", R.drawable.passport_close),
                new OAuthItem("douyin", "抖音", R.drawable.passport_close)));
        OAuthFragment row = showRow();
        LinearLayout bar = (LinearLayout) row.getView().findViewById(R.id.passport_other_container);
        // spacers around and between: 3 entries + "more" give 4 buttons and 5 spacers
        assertEquals(9, bar.getChildCount());
        // weibo is one of the entries moved behind more, so it has no button in the row.
        assertTrue(button(row, "weibo") == null && button(row, "more") != null);

        button(row, "more").performClick();
        // Idling runs the dialog fragment's transaction before it is looked up by tag.
        ShadowLooper.idleMainLooper();
        OAuthDialogFragment more = (OAuthDialogFragment) row.getChildFragmentManager().findFragmentByTag("dialog");
        LinearLayout list = (LinearLayout) more.getView().findViewById(R.id.passport_more_other);
        // the two hidden entries with a divider between
        assertEquals(3, list.getChildCount());
        assertEquals("抖音", ((TextView) list.getChildAt(2)).getText().toString());
        // douyin has no intent from the plugin, so the click adds a message view, read here as the
        // last child of the content view.
        list.getChildAt(2).performClick();
        android.view.ViewGroup content = (android.view.ViewGroup) screen.findViewById(android.R.id.content);
        View message = content.getChildAt(content.getChildCount() - 1);
        assertEquals(screen.getString(R.string.passport_index_wechat_error, "抖音"), ((TextView) message).getText().toString());
    }

    @Test
    public void weChatLoginEndsTheLoginScreen() throws Exception {
        PassportServer.Account account = server.addAccount("13800000401", "pw");
        account.oauth.put("weixin", "open-9");
        OAuthFragment row = showRow();
        button(row, "weixin").performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("test.oauth.weixin", asked.intent.getAction());
        // The openid open-9 matches the one stored for weixin on the seeded account, so the server
        // logs that account in.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("openid", "open-9"));

        UserCenter userCenter = UserCenter.getInstance(screen);
        assertTrue(PassportTestSupport.await(userCenter::isLogin));
        assertEquals(account.id, userCenter.getUser().id);
        // The weixin login is expected to leave login state 300, finish the screen and return
        // RESULT_OK.
        assertEquals(300, userCenter.getLoginState());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void cancelledAuthorizationLogsNobodyIn() throws Exception {
        OAuthFragment row = showRow();
        button(row, "weixin").performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // A cancelled result with no data must send no connect request, log nobody in, and leave
        // the screen open.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertFalse(server.calls().contains("/user/v1/connect"));
        assertFalse(UserCenter.getInstance(screen).isLogin());
        assertFalse(screen.isFinishing());
    }
}
