/*
 * Handles switching into the web client by reading a JSON payload from the launching Intent and
 * taking its webUrl. A URL that is non-empty and passes KNBWebManager's whitelist gets the channel
 * appended and is saved in BClientConfigStore with enabled set. It is then opened through the
 * gotoknb deep link. The saved config is what makes MidwayActivity route straight to that URL on
 * later launches. Push-token sync and binding run at the end of onCreate on both branches.
 */
package com.calmeren.mtzp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.PushService;
import com.calmeren.mtzp.base.DoubleBackExitActivity;
import com.calmeren.mtzp.init.ZPApplication;
import com.calmeren.mtzp.service.bclient.BClientConfig;
import com.calmeren.mtzp.service.bclient.BClientConfigStore;
import com.calmeren.mtzp.service.push.PushTokenReceiver;
import com.calmeren.mtzp.utils.DeviceInfo;
import com.sankuai.meituan.android.knb.KNBWebManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchClientActivity extends DoubleBackExitActivity {

    /**
     * Raw payload from the data URI's IntentData query parameter. It stays null when absent or
     * empty, which sends extractWebUrl to the extras fallback.
     */
    private String IntentData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntentData();
        String url = extractWebUrl();
        if (!TextUtils.isEmpty(url) && KNBWebManager.isInWhiteList(url)) {
            //追加渠道参数
            url = url + (url.contains("?") ? "&" : "?") + "from=" + DeviceInfo.getChannel();
            saveWebUrl(url);
            openInKnb(url);
        } else {
            finish();
        }
        // finish() above does not return from onCreate, so these calls run whether or not a URL
        // was accepted. The config is loaded again after saveWebUrl may have written it.
        PushTokenReceiver.syncPushToken(1);
        BClientConfig bClientConfig = BClientConfigStore.getInstance().load();
        PushTokenReceiver.bindPushToken(bClientConfig.path, bClientConfig.host, PushService.getPushToken(ZPApplication.getAppContext()));

    }
    public void parseIntentData() {
        Intent intent = this.getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            // getQueryParameter throws on an opaque URI, so isHierarchical is checked first.
            if (data != null && data.isHierarchical()) {
                String intentData = data.getQueryParameter("IntentData");
                if (!TextUtils.isEmpty(intentData)) {
                    IntentData = intentData;
                }
            }
        }
    }

    /**
     * The data-URI payload takes precedence, and the IntentData extra is read only when it is
     * absent. An empty extra, unparsable JSON or a missing webUrl key each throw JSONException,
     * which is logged, and the method returns the empty string. onCreate treats that empty string
     * as a reason to finish.
     */
    private String extractWebUrl() {
        String url = "";
        if (!TextUtils.isEmpty(IntentData)) {
            try {
                JSONObject jsonObject = new JSONObject(IntentData);
                url = jsonObject.getString("webUrl");
            } catch (JSONException e) {
                e.printStackTrace();

            }
        } else {
            Intent intent = this.getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String intentData = bundle.getString("IntentData", "");
                    try {
                        JSONObject jsonObject = new JSONObject(intentData);
                        url = jsonObject.getString("webUrl");
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                }
            }
        }
        return url;
    }

    /**
     * Changes only enabled and url on the loaded config and saves it back, keeping its other
     * fields such as path and host.
     */
    private void saveWebUrl(String url) {
        BClientConfig bClientConfig = BClientConfigStore.getInstance().load();
        bClientConfig.enabled = true;
        bClientConfig.url = url;
        BClientConfigStore.getInstance().save(bClientConfig);
    }

    private void openInKnb(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("jobapp://jobs.shop.example/gotoknb?url=" + Uri.encode(url)));
        // CLEAR_TOP clears activities above an existing instance of the target in this task
        // instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
