package com.meituan.passport;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.View;

/**
 * The login screen opened by UserCenter.startLoginActivity: phone number + SMS code login, with
 * close, help, terms and privacy links. Closing it without logging in reports a cancel.
 */
public class LoginActivity extends AppIdCheckActivity {

    interface ClickHandler {
        void onClickA(View view);

        void onClickB(View view);

        void onClickC(View view);

        void onClickD(View view);
    }

    @Override
    protected void applyTheme() {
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
        if (getSupportFragmentManager().findFragmentById(R.id.activity_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_container, new DynamicLoginFragment())
                    .commit();
        }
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
     * Opens the page in this app's web screen (the gotoknb link).
     */
    private void openPage(String url, String defaultUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("imantou://i-mantou.meituan.com/gotoknb?url="
                + Uri.encode(TextUtils.isEmpty(url) ? defaultUrl : url)));
        intent.setPackage(getPackageName());
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
