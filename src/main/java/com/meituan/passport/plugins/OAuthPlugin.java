package com.meituan.passport.plugins;

import android.content.Intent;

import com.meituan.passport.pojo.OAuthItem;
import com.meituan.passport.pojo.OAuthResult;

import java.util.Collections;
import java.util.List;

/**
 * The third-party login entries the app offers, the app's id at the third party, and the screens
 * of the third parties' SDKs; by default the app has none.
 */
public class OAuthPlugin {
    public List<OAuthItem> getOAuthItems() {
        return Collections.emptyList();
    }

    public String getAppId() {
        return null;
    }

    /**
     * The screen that authorizes this app at the third party ("weixin", "tencent", ...); null when
     * it can't be served.
     */
    public Intent getOAuthIntent(String type) {
        return null;
    }

    /**
     * The authorization that screen returned; null when there is none.
     */
    public OAuthResult parseOAuthResult(Intent data) {
        return null;
    }

    /**
     * Why that screen was left without an authorization; null when not told.
     */
    public String getErrorMessage(Intent data) {
        return null;
    }
}
