/*
 * Sets up the login screen. initViews binds the four header controls to one ClickHandler through
 * listener factories and registers the three login pages with a NavController on the fragment
 * container. On a fresh start it opens the page that firstPage picks from LoginRecord. Help, terms
 * and privacy open PassportWebViewActivity, using a configured address when one is set.
 */
package com.meituan.passport;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.meituan.passport.mtui.login.LoginPage;
import com.meituan.passport.mtui.login.LoginRecord;
import com.meituan.passport.mtui.login.chinamobile.ChinaMobileFragment;
import com.meituan.passport.mtui.login.fragment.AccountLoginFragment;
import com.sankuai.meituan.navigation.NavController;
import com.sankuai.meituan.navigation.Navigation;

/**
 * The login screen opened by UserCenter.startLoginActivity, with close, help, terms and privacy
 * links. Its pages: the carrier's one-tap login when the carrier shows this phone's number, else
 * the way of the last login (phone number + SMS code, or password). Closing it without logging in
 * reports a cancel.
 */
public class LoginActivity extends AppIdCheckActivity {

    /**
     * There is one method per header control, and initViews hands the same instance to each
     * listener factory.
     */
    interface ClickHandler {
        void onClickA(View view);

        void onClickB(View view);

        void onClickC(View view);

        void onClickD(View view);
    }

    @Override
    protected void applyTheme() {
        // The screen uses a theme without an action bar; its close and link controls come from its
        // own layout.
        setTheme(R.style.PassportTheme_NoActionBar);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.passport_activity_login_page);
        ClickHandler handler = new Handler();
        findViewById(R.id.passport_login_close).setOnClickListener(LoginClickListenerA.create(handler));
        findViewById(R.id.passport_login_help).setOnClickListener(LoginClickListenerB.create(handler));
        findViewById(R.id.passport_login_terms).setOnClickListener(LoginClickListenerC.create(handler));
        findViewById(R.id.passport_login_privacy).setOnClickListener(LoginClickListenerD.create(handler));
        NavController navController = new NavController(this, R.id.activity_container)
                .addDestination(LoginPage.ChinaMobile.getRoute(), ChinaMobileFragment.class)
                .addDestination(LoginPage.DynamicAccount.getRoute(), DynamicLoginFragment.class)
                .addDestination(LoginPage.AccountPassword.getRoute(), AccountLoginFragment.class);
        Navigation.setViewNavController(findViewById(R.id.activity_container), navController);
        // After recreation the fragment manager has already restored the shown page into the
        // container. Switching only when the container is empty keeps that page instead of opening
        // the first one again.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_container) == null) {
            navController.switchTo(firstPage().getRoute());
        }
    }

    private LoginPage firstPage() {
        LoginRecord record = LoginRecord.getInstance(this);
        // A known carrier number wins over any recorded mode. For example, with no carrier number,
        // a last login by password opens the password page, and any other mode opens the SMS-code
        // page.
        if (!TextUtils.isEmpty(record.getOperatorMobile())) {
            return LoginPage.ChinaMobile;
        }
        return record.getLoginMode(true) == LoginRecord.LoginMode.ACCOUNT ? LoginPage.AccountPassword : LoginPage.DynamicAccount;
    }

    /**
     * A: close, B: help, C: terms, D: privacy.
     */
    private class Handler implements ClickHandler {
        @Override
        public void onClickA(View view) {
            exitActivity();
        }

        @Override
        public void onClickB(View view) {
            openPage(PassportUIConfig.getHelpUrl(), "https://i.passport-host.example/help");
        }

        @Override
        public void onClickC(View view) {
            openPage(PassportUIConfig.getTermsUrl(), "https://i.passport-host.example/terms");
        }

        @Override
        public void onClickD(View view) {
            openPage(PassportUIConfig.getPrivacyUrl(), "https://i.passport-host.example/privacy");
        }
    }

    /**
     * Opens the page in this app's web screen.
     */
    private void openPage(String url, String defaultUrl) {
        // A null or empty configured address falls back to the built-in default for that link.
        startActivity(new Intent(this, PassportWebViewActivity.class).putExtra("url", TextUtils.isEmpty(url) ? defaultUrl : url));
    }
}
