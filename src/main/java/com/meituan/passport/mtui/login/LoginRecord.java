package com.meituan.passport.mtui.login;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.passport.plugins.OperatorLoginPlugin;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.sso.SsoStorage;

/**
 * What the login pages know before the user types: how and as whom the last login went, and the
 * phone number the carrier shows for this SIM.
 */
public class LoginRecord {

    /**
     * The ways to log in, by the type a login page has.
     */
    public enum LoginMode {
        DYNAMIC("dynamic"),
        ACCOUNT("account"),
        CHINA_MOBILE("china_mobile");

        private final String value;

        LoginMode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Null for a missing or unknown type.
         */
        public static LoginMode fromType(String type) {
            for (LoginMode mode : values()) {
                if (mode.value.equals(type)) {
                    return mode;
                }
            }
            return null;
        }
    }

    private final Context context;

    private LoginRecord(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LoginRecord getInstance(Context context) {
        return new LoginRecord(context);
    }

    /**
     * The way of the last login (100 password, 200 SMS code, 500 carrier); SMS code when there
     * was none, and also instead of the carrier's when that is excluded.
     */
    public LoginMode getLoginMode(boolean excludeChinaMobile) {
        switch (SsoStorage.getLastLoginType(context)) {
            case 100:
                return LoginMode.ACCOUNT;
            case 500:
                return excludeChinaMobile ? LoginMode.DYNAMIC : LoginMode.CHINA_MOBILE;
            default:
                return LoginMode.DYNAMIC;
        }
    }

    public String getMobile() {
        return SsoStorage.getLastMobile(context);
    }

    public String getAccount() {
        return SsoStorage.getLastUsername(context);
    }

    public String getCarrierName() {
        OperatorLoginPlugin plugin = PassportPlugins.getInstance().getOperatorLoginPlugin();
        return plugin == null ? "" : plugin.getOperatorConfig().getCarrierName();
    }

    /**
     * The SIM's number as the carrier shows it; empty without a carrier login module or SIM number.
     */
    public String getOperatorMobile() {
        OperatorLoginPlugin plugin = PassportPlugins.getInstance().getOperatorLoginPlugin();
        String mobile = plugin == null ? null : plugin.getOperatorConfig().getMaskedMobile();
        return TextUtils.isEmpty(mobile) ? "" : mobile;
    }
}
