/*
 * Decides once, at construction, whether a login fragment gets an SsoLoginController dialog, and
 * forwards show, dismiss and auto-show calls to it. init reads the fragment's context, opens a
 * CipStorageCenter, runs a PrefMigrator step, then evaluates shouldShowPolicy. The dialog is built
 * only when that returns true, tagged with a type string taken from the fragment's class. When no
 * dialog was built, show, hide and setPolicyAgreed do nothing, so callers need no null checks.
 */
package com.meituan.passport.mtui.login;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.meituan.android.cipstorage.CipStorageCenter;
import com.meituan.passport.DynamicLoginFragment;
import com.meituan.passport.PassportConfig;
import com.meituan.passport.PassportUIConfig;
import com.meituan.passport.mtui.login.chinamobile.ChinaMobileFragment;
import com.meituan.passport.mtui.login.fragment.AccountLoginFragment;
import com.meituan.passport.service.SsoLoginController;
import com.meituan.passport.utils.PrefMigrator;

public class LoginPolicyController {

    private SsoLoginController policyDialog;
    private Fragment fragment;
    private Context context;
    private CipStorageCenter storage;
    private boolean showPolicy = false;

    public LoginPolicyController(Fragment fragment) {
        this.fragment = fragment;
        init();
    }

    /**
     * Runs from the constructor, so the fragment must already have a context; storage is assigned
     * before shouldShowPolicy reads from it.
     */
    private void init() {
        context = fragment.getContext();
        storage = CipStorageCenter.instance(context, "homepage_passport");
        PrefMigrator.migrate(context, "homepage_passport", "passport");
        showPolicy = shouldShowPolicy();
        if (showPolicy) {
            policyDialog = new SsoLoginController(fragment, getFragmentType(fragment));
        }
    }

    public void show() {
        if (policyDialog != null) {
            policyDialog.show();
        }
    }

    public void hide() {
        if (policyDialog != null) {
            policyDialog.dismiss();
        }
    }

    public void setPolicyAgreed(Boolean autoShowNext) {
        if (policyDialog != null) {
            policyDialog.setAutoShow(autoShowNext);
        }
    }

    /**
     * True when PassportConfig enables the dialog and the stored showPolicyDialog flag is set
     * (true if never written); otherwise the result of PassportUIConfig.isShowBackButton().
     */
    private boolean shouldShowPolicy() {

        boolean showDialog = PassportConfig.isPolicyDialogEnabled() && storage.getBoolean("showPolicyDialog", true);

        if (showDialog) {
            return true;
        }

        return PassportUIConfig.isShowBackButton();
    }

    /**
     * Maps the fragment's runtime class to the type string given to SsoLoginController; any other
     * class yields an empty string.
     */
    private String getFragmentType(Fragment fragment) {
        if (fragment instanceof ChinaMobileFragment) {
            return "china_mobile";
        } else if (fragment instanceof DynamicLoginFragment) {
            return "dynamic";
        } else if (fragment instanceof AccountLoginFragment) {
            return "account";
        } else {
            return "";
        }
    }
}
