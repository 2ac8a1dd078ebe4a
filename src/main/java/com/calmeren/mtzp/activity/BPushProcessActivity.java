/*
 * Reads the "url" query parameter from the data URI that launched this screen, forwards it to the
 * in-app web container through the gotoknb route, and then closes itself. onCreate runs the three
 * steps in that order. The push click is logged with pushType "gnb1" after finish(), which still
 * runs because finish() only schedules teardown and does not leave the method.
 */
package com.calmeren.mtzp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.calmeren.mtzp.base.DoubleBackExitActivity;
import com.calmeren.mtzp.utils.DeviceInfo;
import com.meituan.android.common.statistics.Statistics;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 处理来自B端的推送消息
 */

public class BPushProcessActivity extends DoubleBackExitActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String targetUrl = getTargetUrl();
        openKnbUrl(targetUrl);
        trackPushClick();
    }

    /**
     * @return 目标URL
     */
    public String getTargetUrl(){
        Intent intent = getIntent();
        if(intent !=null){
            Uri uri = intent.getData();
            // getQueryParameter throws on opaque URIs, so the isHierarchical check lets such links
            // fall through to the empty result.
            if(uri!=null &&uri.isHierarchical()){
                String url = uri.getQueryParameter("url");
                if(!TextUtils.isEmpty(url)) {
                    return url;
                }
            }
        }
        // An empty string is returned when there is no intent, no data, an opaque URI, or a
        // missing or empty url parameter; the caller still launches the route with it.
        return "";
    }

    /**
     * 打开KNB页面
     * @param url
     */
    private void openKnbUrl(String url) {
        // The target is percent-encoded so that its own "?" and "&" stay inside the single url
        // parameter of the outer route.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("imantou://i-mantou.meituan.com/gotoknb?url="+Uri.encode(url))));
        finish();
    }

    private void trackPushClick() {
        Map<String,Object> params = new HashMap<>();
        params.put("pushType","gnb1");
        params.put("uid", DeviceInfo.getUserId());

        Statistics.getChannel("mtzp").writeModelClick("mtzp","b_mtzp_ialw0skn_mc",params,"c_mtzp_15l92e17");
    }
}
