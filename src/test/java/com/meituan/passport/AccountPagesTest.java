package com.meituan.passport;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.passport.addifun.information.ModifyUserNameActivity;
import com.meituan.passport.addifun.security.BindOauthActivity;
import com.meituan.passport.addifun.security.ModifyPasswordActivity;
import com.meituan.passport.plugins.OAuthPlugin;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.pojo.BindInfo;
import com.meituan.passport.pojo.BindStatus;
import com.meituan.passport.pojo.OAuthResult;
import com.meituan.passport.pojo.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import servers.PassportServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account pages of a logged-in user against the loopback passport server: changing the name,
 * setting a first password, binding and unbinding a third-party account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {
    private PassportServer server;
    private PassportServer.Account account;
    private OAuthPlugin appOAuthPlugin;

    @Before
    public void setUp() throws Exception {
        server = new PassportServer();
        PassportConfig.setHost(server.url());
        PassportTestSupport.resetUserCenter();
        account = server.addAccount("13800000301", null);
        PassportTestSupport.logIn(account);
        appOAuthPlugin = PassportPlugins.getInstance().getOAuthPlugin();
    }

    @After
    public void tearDown() {
        PassportPlugins.getInstance().setOAuthPlugin(appOAuthPlugin);
        server.stop();
    }

    private static UserCenter userCenter() {
        return UserCenter.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void newNameIsSentAndKeptOnTheStoredUser() throws Exception {
        ModifyUserNameActivity page = Robolectric.buildActivity(ModifyUserNameActivity.class).setup().get();
        EditText name = (EditText) page.findViewById(R.id.user_name);
        assertEquals(account.username, name.getText().toString());
        // Chinese characters count twice: "名字" is long enough, "abc" is not.
        name.setText("abc");
        assertFalse(page.findViewById(R.id.submit).isEnabled());
        name.setText("名字");
        assertTrue(page.findViewById(R.id.submit).isEnabled());

        page.findViewById(R.id.submit).performClick();
        assertTrue(PassportTestSupport.await(page::isFinishing));
        assertEquals("名字", account.username);
        assertEquals("名字", userCenter().getUser().username);
        assertEquals(account.token, userCenter().getUser().token);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void firstPasswordNeedsTheSameConfirmation() throws Exception {
        ModifyPasswordActivity page = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        EditText first = (EditText) page.findViewById(R.id.old_password);
        EditText again = (EditText) page.findViewById(R.id.new_password);
        first.setText("secret12");
        again.setText("secret13");
        page.findViewById(R.id.submit).performClick();
        assertEquals(page.getString(R.string.passport_modify_password_different_password), ShadowToast.getTextOfLatestToast());
        assertFalse(server.calls().contains("/user/v1/modifypassword"));

        again.setText("secret12");
        page.findViewById(R.id.submit).performClick();
        assertTrue(PassportTestSupport.await(page::isFinishing));
        assertEquals("secret12", account.password);
        User user = userCenter().getUser();
        assertEquals(1, user.hasPassword);
        assertEquals(account.token, user.token);
    }

    @Test
    public void passwordPageClosesForALoggedOutUser() {
        userCenter().logout();
        ModifyPasswordActivity page = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        assertTrue(page.isFinishing());
    }

    @Test
    public void thirdPartyAccountIsBoundThenUnbound() throws Exception {
        useOAuthPlugin("open-7");
        BindInfo info = new BindInfo();
        info.weixin = new BindStatus();
        info.tencent = new BindStatus();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BindOauthActivity.class).putExtra("bind_info", info);
        BindOauthActivity page = Robolectric.buildActivity(BindOauthActivity.class, start).setup().get();
        TextView wechatStatus = (TextView) page.findViewById(R.id.bind_wechat_status);
        assertEquals(page.getString(R.string.passport_bind_oauth_unbind), wechatStatus.getText().toString());

        page.findViewById(R.id.passport_bind_wechat).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("test.oauth.weixin", asked.intent.getAction());
        shadowOf(page).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("type", "weixin"));
        assertTrue(PassportTestSupport.await(() -> "nick-open-7".equals(wechatStatus.getText().toString())));
        assertEquals("open-7", account.oauth.get("weixin"));

        page.findViewById(R.id.passport_bind_wechat).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(PassportTestSupport.await(() -> page.getString(R.string.passport_bind_oauth_unbind)
                .equals(wechatStatus.getText().toString())));
        assertNull(account.oauth.get("weixin"));
    }

    @Test
    public void accountMissingFromTheBindInfoIsBound() throws Exception {
        useOAuthPlugin("open-8");
        // the server's bind info names neither account
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BindOauthActivity.class).putExtra("bind_info", new BindInfo());
        BindOauthActivity page = Robolectric.buildActivity(BindOauthActivity.class, start).setup().get();
        TextView qqStatus = (TextView) page.findViewById(R.id.bind_qq_status);

        page.findViewById(R.id.bind_qq).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("type", "tencent"));
        assertTrue(PassportTestSupport.await(() -> "nick-open-8".equals(qqStatus.getText().toString())));
    }

    private static void useOAuthPlugin(final String openid) {
        PassportPlugins.getInstance().setOAuthPlugin(new OAuthPlugin() {
            @Override
            public Intent getOAuthIntent(String type) {
                return new Intent("test.oauth." + type);
            }

            @Override
            public OAuthResult parseOAuthResult(Intent data) {
                OAuthResult result = new OAuthResult();
                result.type = data.getStringExtra("type");
                result.token = "oauth-token";
                result.openid = openid;
                return result;
            }
        });
    }
}
