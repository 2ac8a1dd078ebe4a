/*
 * Lists the kinds of passport operations, covering login variants, code sending, account binding,
 * profile changes and risk checks, as plain constants with no data.
 */
package com.meituan.passport.service;

public enum LoginType {
    TYPE_ACCOUNT_LOGIN,
    TYPE_DYNAMIC_LOGIN,
    TYPE_SSO_LOGIN,
    TYPE_REQUESTCODE,
    TYPE_SEND_SMS_CODE,
    TYPE_BIND_OAUTH_JS_BRIDGE,
    TYPE_OAUTH_LOGIN,
    TYPE_OAUTH_INFO,
    TYPE_CHECK_USER_NAME,
    TYPE_BP_SEND_SMS_CODE,
    TYPE_BIND_PHONE,
    TYPE_UMC_LOGIN,
    TYPE_UMC_REGISTER,
    TYPE_RISK_PARAM,
    TYPE_REPORT_LOGOUT_INFO,
    TYPE_MODIFY_USER_NAME,
    TYPE_MODIFY_PASSWORD,
    TYPE_BIND_OAUTH,
    TYPE_UNBIND_OAUTH,
    TYPE_RP_RISK_CHECK,
    TYPE_RP_CHECK_NEW_MOBILE;
}
