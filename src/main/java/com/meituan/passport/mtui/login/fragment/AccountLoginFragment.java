/*
 * Builds the password login page: it fills the account field, wires the login button to the
 * account-login service request, and adds the third-party login entries when they are enabled. The
 * request's parameters are built from lambdas over the inputs, so the number and password are read
 * when they are encoded, not when the page is built. The button is given both inputs and the
 * service as its click action, and the service is given this fragment.
 */
package com.meituan.passport.mtui.login.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.meituan.passport.BasePassportFragment;
import com.meituan.passport.ServiceManager;
import com.meituan.passport.clickaction.ParamEncoder;
import com.meituan.passport.mtui.R;
import com.meituan.passport.mtui.login.LoginRecord;
import com.meituan.passport.mtui.oauth.OAuthCenter;
import com.meituan.passport.mtui.oauth.OAuthFragment;
import com.meituan.passport.pojo.Mobile;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.LoginParams;
import com.meituan.passport.service.LoginType;
import com.meituan.passport.service.ServiceRequest;
import com.meituan.passport.view.PassportButton;
import com.meituan.passport.view.PassportEditText;

/**
 * The password page of the login screen: account (phone number) and password; a login ends the
 * screen. The account is filled in from the page's arguments, else from the last login.
 */
public class AccountLoginFragment extends BasePassportFragment {
    private PassportEditText accountInput;
    private PassportEditText passwordInput;

    @Override
    protected int getLayoutId() {
        return R.layout.passport_fragment_login_account;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        accountInput = (PassportEditText) view.findViewById(R.id.passport_account_name);
        passwordInput = (PassportEditText) view.findViewById(R.id.passport_account_password);
        Bundle args = getArguments();
        // The "account" argument wins over "mobile" only when it is present and not null; an empty
        // "account" skips "mobile", and the check below then falls back to the last login's
        // number.
        String account = args == null ? null : args.getString("account", args.getString("mobile"));
        if (TextUtils.isEmpty(account)) {
            account = LoginRecord.getInstance(getContext()).getMobile();
        }
        accountInput.setText(account);

        LoginParams params = new LoginParams();
        // The lambda reads the field each time it is invoked, so edits made after setup are picked
        // up; spaces are trimmed and the country code 86 is attached.
        params.mobile = ParamEncoder.of(() -> new Mobile(accountInput.getParam().trim(), "86"));
        params.password = ParamEncoder.of(passwordInput.getParamAction());
        ServiceRequest<LoginParams, User> service = ServiceManager.getInstance().getService(LoginType.TYPE_ACCOUNT_LOGIN);
        service.setFragment(this);
        service.setRequest(params);
        PassportButton loginButton = (PassportButton) view.findViewById(R.id.passport_account_login);
        loginButton.addInputView(accountInput);
        loginButton.addInputView(passwordInput);
        loginButton.setClickAction(service);

        // The tag check keeps the OAuth fragment from being added twice when the child fragment
        // manager has already restored it after the page was recreated.
        if (OAuthCenter.INSTANCE.isEnabled() && getChildFragmentManager().findFragmentByTag("flag_fragment_oauth") == null) {
            Bundle oauthArgs = new Bundle();
            // The type "account" tells the OAuth fragment that it sits on the password page.
            oauthArgs.putString("arg_fragment_type", LoginRecord.LoginMode.ACCOUNT.getValue());
            Fragment oAuthFragment = OAuthFragment.newInstance(OAuthFragment.class, oauthArgs);
            // commitAllowingStateLoss lets the commit go through even after state is saved, and
            // the addition may then be lost on restore.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.passport_index_other, oAuthFragment, "flag_fragment_oauth").commitAllowingStateLoss();
        }
    }
}
