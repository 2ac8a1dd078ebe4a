package com.meituan.android.mtnb;

import com.meituan.android.interfaces.NativeModule;
import com.meituan.android.mtnb.account.AccountModule;
import com.meituan.android.mtnb.basicBusiness.core.NativeCoreModule;
import com.meituan.android.mtnb.geo.GeoModule;
import com.meituan.android.mtnb.pay.PayModule;
import com.meituan.android.mtnb.share.ShareModule;

/**
 * This app's command set: the Basic modules of the base class plus its core, geo, account, pay
 * and share modules.
 */
public class JsNativeModuleManager extends JsAbstractNativeModuleManager {

    @Override
    protected NativeModule getCoreModule() {
        try {
            return new NativeCoreModule();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected NativeModule getGeoModule() {
        try {
            return new GeoModule();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected NativeModule getAccountModule() {
        try {
            return new AccountModule();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected NativeModule getPayModule() {
        try {
            return new PayModule();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected NativeModule getShareModule() {
        try {
            return new ShareModule();
        } catch (Exception e) {
            return null;
        }
    }
}
