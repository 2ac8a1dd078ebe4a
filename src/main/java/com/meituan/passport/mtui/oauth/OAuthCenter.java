/*
 * Builds the list of third-party login entries and decides whether they appear. getOAuthItems
 * always starts with the weixin and tencent entries and appends whatever the OAuth plugin
 * supplies. It then moves or drops the china_mobile entry based on the current login mode, an A/B
 * strategy plugin and the security phone held by the single enum constant.
 * RequestPermissionFragment asks for READ_PHONE_STATE and, once it is granted, calls the
 * security-phone plugin with a callback that only weakly references the fragment.
 */
package com.meituan.passport.mtui.oauth;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.meituan.android.singleton.ContextHolder;
import com.meituan.passport.PassportUIConfig;
import com.meituan.passport.PluginChecker;
import com.meituan.passport.mtui.R;
import com.meituan.passport.mtui.login.LoginRecord;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.pojo.OAuthItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public enum OAuthCenter {
    INSTANCE;

    private String securityPhone;

    /**
     * The host check passes when there is no context, when the package name differs from one
     * specific package, or when PassportUIConfig enables phone login. The result also needs at
     * least one item.
     */
    public boolean isEnabled() {
        boolean pass = ContextHolder.getContext() == null
                || (!TextUtils.equals(ContextHolder.getContext().getPackageName(), "com.mobike.mobikeapp") || PassportUIConfig.isShowPhoneLogin());
        List<OAuthItem> items = getOAuthItems();
        boolean hasItems = items != null && items.size() > 0;
        return pass && hasItems;
    }

    public List<OAuthItem> getOAuthItems() {
        return getOAuthItems(null);
    }

    /**
     * type is the mode of the page being shown; the no-argument overload passes null, so the
     * china_mobile entry is never swapped for a fresh one. A new list is built on every call.
     */
    public List<OAuthItem> getOAuthItems(LoginRecord.LoginMode type) {
        List<OAuthItem> items = new ArrayList<>();
        items.add(new OAuthItem("weixin", "微信", R.drawable.passport_weichat_button_selecter));
        items.add(new OAuthItem("tencent", "QQ", R.drawable.passport_qq_button_selecter));
        List<OAuthItem> temp = PassportPlugins.getInstance().getOAuthPlugin().getOAuthItems();
        if (temp != null) {
            items.addAll(temp);
        }
        items = adjustOAuthItems(items, type);
        return items;
    }

    /**
     * Example with plugin items [X, china_mobile]: the result is [china_mobile, weixin, tencent,
     * X] in CHINA_MOBILE mode (a fresh item) or when supportChinaMobileLogin holds (the plugin's
     * item); otherwise it is [weixin, tencent, X]. Without a china_mobile input, nothing is
     * inserted.
     */
    private List<OAuthItem> adjustOAuthItems(@Nullable List<OAuthItem> items, LoginRecord.LoginMode loginType) {
        if (items != null && items.size() != 0) {
            List<OAuthItem> newList = new ArrayList<>(items);
            Iterator<OAuthItem> iterator = newList.iterator();
            OAuthItem oAuthItem = null;
            // Take china_mobile items out; the last one may be put back at the front
            while (iterator.hasNext()) {
                OAuthItem o = iterator.next();
                if (LoginChannel.fromType(o.type) == LoginChannel.CHINA_MOBILE) {
                    iterator.remove();
                    oAuthItem = o;
                }
            }

            if (oAuthItem != null) {
                // On the china_mobile page, the entry is replaced by createChinaMobileItem, whose
                // label and icon come from this class rather than from the plugin.
                if (loginType == LoginRecord.LoginMode.CHINA_MOBILE) {
                    newList.add(0, createChinaMobileItem());
                } else  if (supportChinaMobileLogin()) {
                    newList.add(0, oAuthItem);
                }
            }
            items = newList;
        }
        return items;
    }

    /**
     * Both conditions must hold: the A/B strategy is hit and a non-empty security phone is already
     * stored.
     */
    public  boolean supportChinaMobileLogin() {
        String phone = securityPhone;
        boolean existPhone = !TextUtils.isEmpty(phone);
        boolean hitABStrategy = PassportPlugins.getInstance().getABStrategyPlugin().hitABStrategy();
        if (PluginChecker.isPluginAvailable())
            System.out.println("OAuthCenter:supportChinaMobileLogin:[securityPhone:" + phone + ";hitABStrategy:" + hitABStrategy);
        return hitABStrategy && existPhone;
    }

    public OAuthItem createChinaMobileItem() {
        return new OAuthItem("china_mobile", "验证码/密码", R.drawable.passport_chinamobile_button_selecter);
    }

    /**
     * Runs only when the A/B strategy is hit and a security-phone plugin exists. The WeakReference
     * lets a pending request hold the given object without keeping it from being
     * garbage-collected.
     */
    private void registerWeakCallback(Object callback) {
        if (PassportPlugins.getInstance().getABStrategyPlugin().hitABStrategy()
                && PassportPlugins.getInstance().getSecurityPhonePlugin() != null) {
            PassportPlugins.getInstance().getSecurityPhonePlugin().requestSecurityPhone(
                    new com.meituan.passport.plugins.phone.SecurityPhoneCallback() {
                WeakReference<Object> callbackRef;
                long createdAt = System.currentTimeMillis();

                {
                    createdAt = System.currentTimeMillis();
                    callbackRef = new WeakReference<>(callback);
                }
            });
        }
    }

    public enum LoginChannel {
        OTHER("other"),
        WEIXIN("weixin"),
        QQ("tencent"),
        CHINA_MOBILE("china_mobile");

        String typeName;

        LoginChannel(String type) {
            this.typeName = type;
        }

        /**
         * Unknown types map to OTHER. The argument must be non-null, since switching on a null
         * String throws NullPointerException.
         */
        public static LoginChannel fromType(String type) {
            switch (type) {
                case "weixin":
                    return WEIXIN;
                case "tencent":
                    return QQ;
                case "china_mobile":
                    return CHINA_MOBILE;
            }
            return OTHER;
        }
    }

    public String getSecurityPhone() {
        return securityPhone;
    }

    /**
     * Headless fragment that starts the READ_PHONE_STATE flow in onCreate; every path that ends
     * with the permission granted calls registerWeakCallback with this fragment.
     */
    public static class RequestPermissionFragment extends Fragment {
        private boolean shouldShowRationale;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPhonePermission();
        }

        private void requestPhonePermission() {
            boolean hasPermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            if (hasPermission) {
                onPhonePermissionGranted();
            } else {
                // The rationale flag is recorded before the request, so handlePermissionResult can
                // compare it with the flag after a denial.
                shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE);
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1000);
            }
        }

        private void onPhonePermissionGranted() {
            OAuthCenter.INSTANCE.registerWeakCallback(RequestPermissionFragment.this);
        }

        /**
         * An empty grantResults, as when the request is interrupted, counts as a denial.
         */
        private void handlePermissionResult(@NonNull int[] grantResults) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onPhonePermissionGranted();
            } else {
                showRationaleIfNeeded();
            }
        }

        private void showRationaleIfNeeded() {
            boolean showRationaleNow = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE);
            // The settings dialog appears only if the flag was false both before and after the
            // denial, the case where the system stops prompting. If either flag is true, as on a
            // first denial, nothing is shown.
            if (!shouldShowRationale && !showRationaleNow) {
                this.showSettingsDialog(getActivity(), getString(R.string.group_permission_sdcard_message));
            }
        }

        /**
         * Does nothing for a null or finishing activity; the dialog cannot be cancelled by back or
         * outside taps, and the cancel button just closes it.
         */
        private void showSettingsDialog(Activity activity, String rationale) {
            if (activity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(false);
                builder.setMessage(rationale);
                builder.setPositiveButton(getString(R.string.group_permission_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", RequestPermissionFragment.this.getActivity().getPackageName(), null);
                        intent.setData(uri);
                        // Returning from the app's settings page arrives in onActivityResult with
                        // code 1000, which re-checks the permission.
                        startActivityForResult(intent, 1000);
                    }
                });

                builder.setNegativeButton(getString(R.string.group_permission_btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                if (!activity.isFinishing()) {
                    builder.create().show();
                }
            }
        }


        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            switch (requestCode) {
                case 1000:
                    handlePermissionResult(grantResults);
                    break;
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            switch (requestCode) {
                case 1000:
                    requestPhonePermission();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
