/*
 * Acts as a routing screen that sends the user to one destination and then finishes: a stored web
 * URL, the role chooser, the fixed midwayUrl deep link, or the login flow. onCreate registers
 * authListener before calling routeByLogin, so a login started by showLoginPage can finish the
 * route later. In that case onLogin opens midwayUrl and onCancel goes to ChooseRoleActivity. The
 * same listener instance is removed in onDestroy.
 */
package com.calmeren.mtzp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dianping.utils.PreferencesUtils;
import com.calmeren.mtzp.base.DoubleBackExitActivity;
import com.calmeren.mtzp.init.PassportInitializer;
import com.calmeren.mtzp.init.ZPApplication;
import com.calmeren.mtzp.service.bclient.BClientConfigStore;
import com.calmeren.mtzp.service.passport.LoginManager;
import com.calmeren.mtzp.service.push.PushTokenReceiver;
import com.calmeren.mtzp.utils.DeviceInfo;
import com.calmeren.mtzp.utils.ThreadUtils;
import com.meituan.android.common.statistics.Statistics;

import java.util.HashMap;
import java.util.Map;

public class MidwayActivity extends DoubleBackExitActivity {
    /**
     * Deep link opened for a logged-in user whose stored role is ROLE_CHOOSED_FINDJOB.
     * routeByLogin appends '&fromb=1' to a local copy and leaves this field unchanged.
     */
    public static String midwayUrl = "jobapp://jobs.shop.example/picassobox?notitlebar=true&picassoid=MTZP-Picasso/MTGate-bundle.js";

    /**
     * Kept in a field so onDestroy can remove the exact instance that onCreate added.
     */
    private LoginManager.LoginListener authListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prepares the login UI before any path that may reach LoginManager.login.
        PassportInitializer.initPassportUi();

        authListener = new LoginManager.LoginListener() {
            @Override
            public void onLogin() {
                // The runnable uses only static helpers, so it can still run after openUrl below
                // has finished this activity. Only the analytics write and the push-token sync
                // wait 5000 ms; navigation happens at once.
                ThreadUtils.postDelayed(0, new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> viewValLab = new HashMap<>();
                        viewValLab.put("uid", DeviceInfo.getUserId());
                        Statistics.getChannel("mtzp").writeModelView("mtzp", "b_mtzp_ydl1azys_mv", viewValLab, "c_mtzp_kwv9f3xl");
                        PushTokenReceiver.syncPushToken(0);
                    }
                }, 5000);
                openUrl(midwayUrl);

            }

            @Override
            public void onCancel() {
                // Resets the stored role to the not-chosen value. Unless the client config is
                // enabled, the next routeByLogin then also goes to ChooseRoleActivity instead of
                // straight back to login.
                PreferencesUtils.putString(ZPApplication.getAppContext(), "ROLE_CHOOSE", "ROLE_CHOOSE_KEY", "ROLE_CHOOSED_NOTING");
                startActivity(new Intent(MidwayActivity.this,ChooseRoleActivity.class));
                finish();
            }

            @Override
            public void onLogout() {

            }

            @Override
            public void onUpdate() {

            }
        };

        LoginManager loginManager = LoginManager.getInstance();
        loginManager.addListener(authListener);

        routeByLogin();

    }

    /**
     * Checks run in a fixed priority. An enabled client config wins first. Next comes any stored
     * role other than ROLE_CHOOSED_FINDJOB, including the default when nothing is stored. Login
     * state is checked last. Example: config disabled, role ROLE_CHOOSED_FINDJOB and logged in
     * reaches the midwayUrl branch; the same user logged out reaches showLoginPage.
     */
    private void routeByLogin() {
        if (BClientConfigStore.getInstance().isEnabled()) {
            String url = BClientConfigStore.getInstance().getUrl();
            // With the config enabled but its URL empty, nothing is started and this activity is
            // not finished.
            if (!TextUtils.isEmpty(url)) {
                openKnbUrl(url);
            }
        } else if (!PreferencesUtils.getString(this, "ROLE_CHOOSE", "ROLE_CHOOSE_KEY", "ROLE_CHOOSED_NOTING").equals("ROLE_CHOOSED_FINDJOB")) {
            startActivity(new Intent(this, ChooseRoleActivity.class));
            finish();
        } else if (LoginManager.getInstance().isLoggedIn(this)) {
            String buff = midwayUrl;
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String IntentTag = bundle.getString("TAG");
                // A TAG extra of B_TO_C syncs the push token and yields midwayUrl plus '&fromb=1'.
                // Appending with '&' works because midwayUrl already carries a query string.
                if (!TextUtils.isEmpty(IntentTag) && IntentTag.equals("B_TO_C")) {
                    PushTokenReceiver.syncPushToken(0);
                    buff += "&fromb=1";
                }
            }
            openUrl(buff);
        } else {
            showLoginPage();
        }
    }

    /**
     * The target is URL-encoded so its own '?' and '&' stay inside the single url parameter of the
     * gotoknb link.
     */
    private void openKnbUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("jobapp://jobs.shop.example/gotoknb?url=" + Uri.encode(url)));
        startActivity(intent);
        finish();
    }

    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
        finish();
    }

    private void showLoginPage() {
        // Logs a page view, then starts login; the result comes back through authListener.
        Statistics.getChannel("mtzp").writePageView("mtzp", "c_mtzp_kwv9f3xl", null);
        LoginManager.getInstance().login(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so LoginManager stops calling back into this destroyed activity.
        LoginManager.getInstance().removeListener(authListener);
    }
}
