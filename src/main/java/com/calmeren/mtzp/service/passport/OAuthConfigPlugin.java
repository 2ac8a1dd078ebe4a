package com.calmeren.mtzp.service.passport;

import com.meituan.passport.plugins.k;
import com.meituan.passport.pojo.OAuthItem;

import java.util.Collections;
import java.util.List;

public class OAuthConfigPlugin extends k {
    @Override
    public List<OAuthItem> a() {
        // Always returns the shared immutable empty list; callers cannot add to it.
        return Collections.emptyList();
    }

    @Override
    public String b() {
        return "YOUR_APP_ID";
    }


}
