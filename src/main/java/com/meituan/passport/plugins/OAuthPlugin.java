package com.meituan.passport.plugins;

import com.meituan.passport.pojo.OAuthItem;

import java.util.Collections;
import java.util.List;

/**
 * The third-party login entries the app offers and the app's id at the third party.
 */
public class OAuthPlugin {
    public List<OAuthItem> getOAuthItems() {
        return Collections.emptyList();
    }

    public String getAppId() {
        return null;
    }
}
