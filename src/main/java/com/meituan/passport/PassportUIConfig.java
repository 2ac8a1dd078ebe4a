/*
 * Holds the login screen's UI options as static fields shared by the whole process. They are read
 * through static getters and changed through UIConfigBuilder. Builder setters write straight into
 * those statics as they are called, so there is no separate apply step. The last call wins across
 * all builders. Until changed, the display flags are true, the priority is 0 and the strings are
 * null.
 */
package com.meituan.passport;

import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 用作传递登录 UI 的一些自定义配置。
 */
public final class PassportUIConfig extends PassportConfig {

    //登录页面显示手机号登录tab
    private static boolean showPhoneLogin = true;
    //登录页面显示短信验证码登录tab
    private static boolean showSmsLogin = true;
    //登录页面显示帐号密码登录tab
    private static boolean showAccountLogin = true;
    //登录页面展示注册tab
    private static boolean showRegister = true;
    //登录页面展示协议
    private static boolean showAgreement = true;
    //登录页面展示帮助按钮
    private static boolean showHelp = true;
    //显示优先级
    private static int displayPriority = 0;

    //是否展示返回按钮
    private static boolean showBackButton = true;

    //app 名字
    private static String appName;

    // 登录页的帮助 url
    private static String helpUrl;

    // 登录页的服务条款
    private static String termsUrl;

    // 登录框的头部 title
    private static String loginTitle;

    // 登录页的隐私政策 url
    private static String privacyUrl;

    /**
     * RestrictTo marks these getters for use inside the library group only, which lint checks.
     * isShowHelp and getDisplayPriority carry no such mark.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean isShowBackButton() {
        return showBackButton;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static String getAppName() {
        return appName;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean isShowPhoneLogin() {
        return showPhoneLogin;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean isShowSmsLogin() {
        return showSmsLogin;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean isShowAccountLogin() {
        return showAccountLogin;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean isShowRegister() {
        return showRegister;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean isShowAgreement() {
        return showAgreement;
    }

    public static boolean isShowHelp() {
        return showHelp;
    }


    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static String getHelpUrl() {
        return helpUrl;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static String getTermsUrl() {
        return termsUrl;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static String getLoginTitle() {
        return loginTitle;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static String getPrivacyUrl() {
        return privacyUrl;
    }

    public static int getDisplayPriority() {
        return displayPriority;
    }

    /**
     * The setters are private, so code outside this class can change these values only through
     * UIConfigBuilder.
     */
    private static void setShowPhoneLogin(boolean show) {
        PassportUIConfig.showPhoneLogin = show;
    }

    private static void setShowBackButton(boolean showBackButton) {
        PassportUIConfig.showBackButton = showBackButton;
    }

    private static void setAppName(String appName) {
        PassportUIConfig.appName = appName;
    }

    /**
     * Each call returns a fresh builder, but every builder writes to the same static fields.
     * Values set through an earlier builder therefore stay in effect.
     */
    public static UIConfigBuilder newBuilder() {
        return new UIConfigBuilder();
    }

    /**
     * Each setter here applies its value immediately and returns this for chaining.
     */
    public static final class UIConfigBuilder extends ConfigBuilder<UIConfigBuilder> {
        /**
         * 是否展示返回键，默认展示
         *
         * @param showBackButton 是否展示返回键
         * @return 链式调用
         */
        public UIConfigBuilder setShowBackButton(boolean showBackButton) {
            PassportUIConfig.setShowBackButton(showBackButton);
            return this;
        }

        /**
         * app 的名字，为空时不修改
         *
         * @param name app 的名字
         * @return 链式调用
         */
        public UIConfigBuilder setAppName(String name) {
            // TextUtils.isEmpty treats both null and "" as empty, so neither can clear a name that
            // was set earlier.
            if (!TextUtils.isEmpty(name)) {
                PassportUIConfig.setAppName(name);
            }
            return this;
        }

        /**
         * 设置显示手机号登录tab，默认true展示
         * @param show 是否展示
         * @return 链式调用
         */
        public UIConfigBuilder setShowPhoneLogin(boolean show) {
            PassportUIConfig.setShowPhoneLogin(show);
            return this;
        }

        /**
         * 设置显示短信验证码登录tab，默认true展示
         * @param show 是否展示
         * @return 链式调用
         */
        public UIConfigBuilder setShowSmsLogin(boolean show) {
            // Unlike the other setters, this one writes the field directly. A nested class may
            // read and write its outer class's private statics.
            PassportUIConfig.showSmsLogin = show;
            return this;
        }
    }

    /**
     * Source-retention marker annotation. It is discarded at compile time, so it cannot be seen by
     * reflection at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @ interface DisplayPriorityType {
    }
}
