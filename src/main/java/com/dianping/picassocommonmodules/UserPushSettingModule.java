/*
 * Exposes two script-callable methods about the app's notification permission. getSetting checks
 * whether notifications are enabled for the application context and sends the callback an object
 * whose "setting" key is 1 or 0. openSetting opens the system app-details settings screen for this
 * package, where the user can change that permission. Neither method keeps state.
 */
package com.dianping.picassocommonmodules;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.support.v4.app.NotificationManagerCompat;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;

import org.json.JSONObject;

@Keep
@PCSBModule(a = "userPushSetting", b = true)
public class UserPushSettingModule {
    @Keep
    @PCSBMethod(a = "getSetting")
    public void getSetting(com.dianping.picassocontroller.vc.HostContext hostContext, JSONObject jsonObject,
            com.dianping.picassocontroller.bridge.JsCallback jsCallback) {
        boolean isEnable = NotificationManagerCompat.from(hostContext.getContext().getApplicationContext()).areNotificationsEnabled();
        JSONObject settingRet = new JSONObject();
        try {
            // JSONObject.put declares a checked JSONException, hence the catch; the callback still
            // fires afterwards, with an empty object if the put failed.
            settingRet.put("setting", isEnable ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        jsCallback.sendComplete(settingRet);
    }

    @Keep
    @PCSBMethod(a = "openSetting")
    public void openSetting(com.dianping.picassocontroller.vc.HostContext hostContext) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", hostContext.getContext().getApplicationInfo().packageName, null);
        intent.setData(uri);
        hostContext.getContext().startActivity(intent);
    }

}
