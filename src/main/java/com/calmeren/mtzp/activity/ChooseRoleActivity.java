/*
 * Shows the first-run role picker and records a choice in preferences before leaving. Picking job
 * seeking opens MidwayActivity. Picking hiring first saves an enabled B-client config pointing at
 * AppConfig.appListUrl and then opens that list in the web container, tagged with the install
 * channel. Both paths log a click under the page id that onResume uses for the page view, and both
 * finish this screen so back does not return to it.
 */
package com.calmeren.mtzp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.dianping.utils.PreferencesUtils;
import com.calmeren.mtzp.R;
import com.calmeren.mtzp.base.AppConfig;
import com.calmeren.mtzp.base.DoubleBackExitActivity;
import com.calmeren.mtzp.init.ZPApplication;
import com.calmeren.mtzp.service.bclient.BClientConfig;
import com.calmeren.mtzp.service.bclient.BClientConfigStore;
import com.calmeren.mtzp.utils.DeviceInfo;
import com.calmeren.mtzp.utils.WindowUtils;
import com.meituan.android.common.statistics.Statistics;

import java.util.HashMap;

public class ChooseRoleActivity extends DoubleBackExitActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role_select);

        WindowUtils.setTransparentStatusBar(this);
        WindowUtils.setStatusBarColor(this, R.color.guide_background);

        LinearLayout findJobLayout = (LinearLayout) findViewById(R.id.find_job);
        LinearLayout hiringLayout = (LinearLayout) findViewById(R.id.hiring);

        findJobLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in the "ROLE_CHOOSE" preference file under "ROLE_CHOOSE_KEY".
                PreferencesUtils.putString(ZPApplication.getAppContext(), "ROLE_CHOOSE", "ROLE_CHOOSE_KEY", "ROLE_CHOOSED_FINDJOB");
                trackClick("b_mtzp_hsyhvx5g_mc");

                startActivity(new Intent(ChooseRoleActivity.this, //goto midway页面
                        MidwayActivity.class));

                finish();
            }
        });

        hiringLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtils.putString(ZPApplication.getAppContext(), "ROLE_CHOOSE", "ROLE_CHOOSE_KEY", "ROLE_CHOOSED_FINDJOB");
                // Click event id for the hiring option, logged against the same page id as the
                // job-seeker click.
                trackClick("b_mtzp_h4cjvurx_mc");

                // The config is saved before the page opens, so the B-client settings are already
                // enabled when it loads.
                configureBClient();
                // Unlike the push screens, the list URL and the from=channel suffix are joined as
                // raw text, without Uri.encode.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "imantou://i-mantou.meituan.com/gotoknb?url="+AppConfig.appListUrl+"?from="+ DeviceInfo.getChannel()));  //goto B类页面
                startActivity(intent);

                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        // The page view is written before super.onResume, under the same page id that trackClick
        // uses.
        Statistics.getChannel("mtzp").writePageView("mtzp", "c_mtzp_8n0jmjsx", null);
        super.onResume();
    }

    /**
     * Load, modify, save: only enabled and url change; every other stored field keeps its saved
     * value.
     */
    private void configureBClient() {
        BClientConfig config = BClientConfigStore.getInstance().load();
        config.enabled = true;
        config.url = AppConfig.appListUrl;
        BClientConfigStore.getInstance().save(config);
    }

    private void trackClick(String bid){
        // An empty map is sent because these clicks carry no extra parameters.
        HashMap<String,Object> map = new HashMap<>();
        Statistics.getChannel("mtzp").writeModelClick("mtzp",bid,map,"c_mtzp_8n0jmjsx");
    }
}
