/*
 * Configures passport OAuth login with an immutable empty list of items and a fixed app id string.
 */
package com.calmeren.mtzp.service.passport;

import com.meituan.passport.plugins.OAuthPlugin;
import com.meituan.passport.pojo.OAuthItem;

import java.util.Collections;
import java.util.List;

public class OAuthConfigPlugin extends OAuthPlugin {
    @Override
    public List<OAuthItem> getOAuthItems() {
        return Collections.emptyList();
    }

    @Override
    public String getAppId() {
        return "YOUR_APP_ID";
    }


}
