/*
 * Handles a tapped chat push. It reads the "url" query parameter, and only for a logged-in user
 * rewrites it and opens it through the gotoknb route. For a whitelisted URL that already has a
 * query, the rewrite adds the user's id and token. The screen always finishes, and the click is
 * then logged with pushType "gn1" under the same event ids used for B-side pushes.
 */
package com.calmeren.mtzp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.calmeren.mtzp.base.DoubleBackExitActivity;
import com.calmeren.mtzp.service.passport.LoginManager;
import com.calmeren.mtzp.utils.DeviceInfo;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.android.knb.KNBWebManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * 处理来自聊天的推送
 */

public class ChatPushProcessActivity extends DoubleBackExitActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String targetUrl = getTargetUrl();
        openChatUrl(targetUrl);
        trackPushClick();
    }

    /**
     * @return 目标URL
     */
    public String getTargetUrl(){
        Intent intent = getIntent();
        if(intent !=null){
            Uri uri = intent.getData();
            if(uri!=null &&uri.isHierarchical()){
                String url = uri.getQueryParameter("url");
                if(!TextUtils.isEmpty(url)) {
                    return url;
                }
            }
        }
        return "";
    }

    /**
     * 打开KNB页面
     * @param url
     */
    private void openChatUrl(String url) {

        String encodeChatUrl = "";

        // When no user is logged in, nothing is launched and the screen simply closes.
        if(LoginManager.getInstance().isLoggedIn(this)){
            User user = LoginManager.getInstance().getUser();
            try {
                String chatUrl = URLDecoder.decode(url,"UTF-8");
                if(chatUrl.indexOf("?")>0 && KNBWebManager.isInWhiteList(chatUrl)){
                    chatUrl+="&mtuserid="+user.id+"&mttoken="+user.token;
                }
                // URLEncoder form-encodes the whole URL, so it travels as one value of the outer
                // url parameter.
                encodeChatUrl = URLEncoder.encode(chatUrl,"UTF-8");
                //通过跳板页面打开
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("imantou://i-mantou.meituan.com/gotoknb?url="+encodeChatUrl)));
            } catch (UnsupportedEncodingException e) {
            }
        }
        // Reached on every path, including logged out and a swallowed encoding exception.
        finish();
    }

    private void trackPushClick() {
        Map<String,Object> params = new HashMap<>();
        params.put("pushType","gn1");
        params.put("uid", DeviceInfo.getUserId());

        Statistics.getChannel("mtzp").writeModelClick("mtzp","b_mtzp_ialw0skn_mc",params,"c_mtzp_15l92e17");
    }
}
