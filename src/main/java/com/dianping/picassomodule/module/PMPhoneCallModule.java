/*
 * Exposes a "dial" bridge method under the name "modulePhoneCall" that places or prepares a phone
 * call from a script-supplied number. dial runs on the host's UI thread. Numbers that match one of
 * three extension formats are rewritten so the extension follows two commas. Those numbers are
 * then called directly once the CALL_PHONE permission is held or granted. Every other number opens
 * the system dialer unchanged, and the callback is never invoked on any path.
 */
package com.dianping.picassomodule.module;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassocontroller.vc.VCHost;
import com.dianping.picassomodule.R;
import com.dianping.util.PermissionUtil;

import java.util.regex.Pattern;

import org.json.JSONObject;

@PCSBModule(name = "modulePhoneCall", enabled = true)
public class PMPhoneCallModule {

    /**
     * These prefixes are checked against the number after its dashes and commas have been
     * stripped.
     */
    private static String SPECIAL_400 = "400";
    private static String SPECIAL_800 = "800";

    @PCSBMethod
    public void dial(final HostContext host, final JSONObject args, final JsCallback callback) {
        // The host must be a VCHost. All work is posted to its UI thread.
        final VCHost vc = (VCHost)host;
        vc.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                // A missing or empty "number" does nothing.
                if (!TextUtils.isEmpty(args.optString("number"))) {
                    String phoneNo = args.optString("number");
                    // Extension numbers skip the dialer and call straight away. For any other
                    // number dealSpecialTel returns its input, so the dialer gets the number
                    // unchanged.
                    if (hasExtraPhoneNo(phoneNo)) {
                        phoneNo = dealSpecialTel(phoneNo);
                        callPhoneDirectly(host.getContext(), phoneNo);
                    } else {
                        String tel = "tel:" + dealSpecialTel(phoneNo);
                        Intent dialIntent = new Intent("android.intent.action.DIAL", Uri.parse(tel));
                        host.getContext().startActivity(dialIntent);
                    }
                }
            }
        });
    }

    /**
     * 对特殊的电话号码修改，如：分机号以逗号隔开等，用户构造拨号intent
     */
    private static String dealSpecialTel(String phoneNo) {
        //分机号需要以逗号隔开
        if (hasExtraPhoneNo(phoneNo)) {
            if (judgeVirtualNum(phoneNo)) {//1、虚拟号 格式为：手机号-区间码
                // For a virtual number such as "12345678901-12", the result is "12345678901,,12".
                phoneNo = phoneNo.replace("-", ",,");
            } else if (judgeFixedLineHasExtraPhoneNo(phoneNo)) {//2、带分机号的固定电话：格式为：区号-固话-分机号(区内数字位数可以是七位或八位，分机号1～6位数字)
                // Only the last dash is replaced, so the area-code dash stays: "010-1234567-89"
                // becomes "010-1234567,,89".
                int index = phoneNo.lastIndexOf("-");
                String preNo = phoneNo.substring(0, index);
                String nextNo = ",," + phoneNo.substring(index + 1);
                phoneNo = preNo + nextNo;
            } else {//(3)400-800号码格式：400-xxx-xxxx-xxxx/800-xxx-xxxx-xxxx
                // 前10位为主号码，其余为分机号
                phoneNo = phoneNo.replace("-", "").replace(",", "");
                // Reaching this branch means the stripped number is longer than 10 digits, so both
                // substrings are non-empty. For example, "400-123-4567-890" becomes "4001234567"
                // plus ",,890".
                String preNo = phoneNo.substring(0, 10);
                String nextNo = ",," + phoneNo.substring(10);
                phoneNo = preNo + nextNo;
            }
        }
        return phoneNo;
    }

    /**
     * 无弹框直接拨打电话
     *
     * @param phoneNo 要拨打的电话号码
     */
    public static void callPhoneDirectly(final Context context, final String phoneNo) {
        // An empty number or a null context does nothing.
        if (!TextUtils.isEmpty(phoneNo)) {
            if (context == null) {
                return;
            }
            if (PermissionUtil.getInstance().hasPermission(context, Manifest.permission.CALL_PHONE)) {
                takeActionCall(context, phoneNo);
            } else {
                // Request code 222 links this request to the check in the callback. The string
                // resource is passed as the text for a refused permission.
                PermissionUtil.getInstance().requestPermissions(context, 222, new String[]{Manifest.permission.CALL_PHONE},
                        new String[]{context.getResources().getString(R.string.pm_call_permission_failed)},
                        new PermissionUtil.PermissionCallback() {
                            @Override
                            public void onPermissionCheckCallback(int requestCode, String[] permission, int[] grantResult) {
                                // Only the first result is checked, because exactly one permission
                                // was requested. A denial places no call.
                                if (requestCode == 222 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                                    takeActionCall(context, phoneNo);
                                }
                            }
                        });
            }
        }
    }

    private static void takeActionCall(Context context, String mobileTel) {
        if (TextUtils.isEmpty(mobileTel) || context == null) {
            return;
        }
        Intent intent = new Intent();
        try {
            intent.setAction("android.intent.action.CALL");
            intent.setData(Uri.parse("tel:" + mobileTel));
            // NEW_TASK lets the call start from a context that is not an Activity. A failure to
            // start is only printed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 判断电话号码是否是带分机号
     * 符合三种格式之中的任何一种，都返回true.
     * 1、虚拟号 形为：手机号-区间码
     * 2、带分机号的固定电话：格式为：区号-固话-分机号(区内数字位数可以是七位或八位，分机号1～6位数字)
     * 3、400/800号码有扩展功能，格式为400-xxx-xxxx-xxxx/800-xxx-xxxx-xxxx
     */
    public static boolean hasExtraPhoneNo(String num) {
        if (!TextUtils.isEmpty(num)) {
            boolean isVirtualNum = judgeVirtualNum(num);
            boolean isFixedNum = judgeFixedLineHasExtraPhoneNo(num);
            // The stripped copy is used only for the 400/800 test. "400-123-4567" strips to 10
            // digits, which is not more than 10, so it goes to the dialer.
            String originalNum = num.replace("-", "").replace(",", "");
            if (isFixedNum || isVirtualNum
                    || originalNum.length() > 10 && (originalNum.startsWith(SPECIAL_400) || originalNum.startsWith(SPECIAL_800))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是带分机号的固定电话：格式为：区号-固话-分机号(区内数字位数可以是七位或八位，分机号1～6位数字)
     */
    public static boolean judgeFixedLineHasExtraPhoneNo(String phoneNo) {
        //带分机号的固定电话：可选的0开头区号 + 7-8位电话号 + 1-6位分机号
        String fixedPhoneExt = "^(0\\d{2,3}\\-)?\\d{7,8}-\\d{1,6}$";
        // The area code is optional, so both "0571-12345678-123" and "1234567-8" match, while
        // "010-123456-1" does not.
        Pattern p = Pattern.compile(fixedPhoneExt);
        return p.matcher(phoneNo).matches();
    }

    /**
     * 判断是否是虚拟号 格式为：手机号-区间码
     */
    public static boolean judgeVirtualNum(String phoneNo) {
        //虚拟号正则表达式  11-20位电话号+1-10位分机号
        String virtualNum = "^\\d{11,20}-\\d{1,10}$";
        Pattern p = Pattern.compile(virtualNum);
        // Example: "12345678901-5" matches, but a 10-digit number before the dash does not.
        return p.matcher(phoneNo).matches();
    }

}
