/*
 * Resolves the numeric uid for the current login passport and persists a uid for each account. The
 * passport comes from a provider, which by default is built on LoginManager, IMClient and
 * ImuiClient state. getUid checks a one-entry in-memory cache first, then shared preferences under
 * a key built from the passport, and refreshes the cache with what it read. saveUidForAccount
 * writes both the cache and preferences. The cache is guarded by this object's lock, while
 * preference access runs outside it.
 */
package com.sankuai.xm.imui.controller.passport;

import android.text.TextUtils;

import com.sankuai.xm.base.BaseManager;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.imui.ImuiClient;
import com.sankuai.xm.imui.common.util.ErrorReporter;
import com.sankuai.xm.login.LoginManager;

public class PassportManager {
    private static final PassportManager INSTANCE = new PassportManager();

    private PassportProvider provider;
    private CachedUid cache;

    public static PassportManager getInstance() {
        return INSTANCE;
    }

    private PassportManager() {
    }

    public PassportProvider getProvider() {
        // Falls back to a new default provider on each call when none is set.
        return provider == null ? new DefaultPassportProvider() : provider;
    }

    public void saveUidForAccount(long uid, String account) {
        synchronized (this) {
            cache = new CachedUid();
            cache.account = account;
            cache.uid = uid;
        }
        String storeKey = "xm_sdk_passport_" +
                account;
        // apply() writes asynchronously; meanwhile the cache set above answers reads, e.g. account
        // "abc" stored under key "xm_sdk_passport_abc".
        BaseManager.getPreferences().edit().putLong(storeKey, uid).apply();
    }

    public long getUid() {
        String passport = getProvider().getPassport();
        long uid = 0;
        if (TextUtils.isEmpty(passport)) {
            ErrorReporter.logWarning("DefaultPassportProvider::getUidOfPassport, " +
                    passport + "/" + uid);
        } else {
            synchronized (this) {
                // A cached uid is used only when it belongs to the same passport.
                if (cache != null && TextUtils.equals(passport, cache.account)) {
                    uid = cache.uid;
                }
            }
            // A cache miss, or a cached uid of 0, falls through to preferences. A missing key
            // yields 0, which is cached too, so the next call reads preferences again.
            if (uid == 0) {
                String storeKey = "xm_sdk_passport_" +
                        passport;
                uid = BaseManager.getPreferences().getLong(storeKey, 0);
                synchronized (this) {
                    cache = new CachedUid();
                    cache.account = passport;
                    cache.uid = uid;
                }
            }
        }
        return uid;
    }

    private class DefaultPassportProvider implements PassportProvider {
        @Override
        public String getPassport() {
            String storedPassport = LoginManager.getInstance().getPassport();
            // With login type 1, a non-zero IM uid and no stored passport, the uid itself becomes
            // the passport, e.g. uid 12345 gives "12345".
            if (LoginManager.getInstance().getLoginType() == 1 &&
                    IMClient.getInstance().getUid() != 0 &&
                    TextUtils.isEmpty(storedPassport)) {
                return String.valueOf(IMClient.getInstance().getUid());
            }
            return storedPassport;
        }

        @Override
        public boolean isPassportUsable() {
            ErrorReporter.logInfo("DefaultPassportProvider::isPassportUsable, " +
                    LoginManager.getInstance().getPassport() + "/" + ImuiClient.getInstance().getPassport());
            // Before ImuiClient is initialized the passport is never reported usable.
            if (ImuiClient.getInstance().isInitialized()) {
                // 当检查到有内存态登录时，认为passport可用
                if (LoginManager.getInstance().getLoginType() == 1 &&
                        IMClient.getInstance().getUid() != 0) {
                    return true;
                }
                if (TextUtils.isEmpty(ImuiClient.getInstance().getPassport())) {
                    return true;
                }
                if (!TextUtils.isEmpty(LoginManager.getInstance().getPassport()) &&
                        TextUtils.equals(LoginManager.getInstance().getPassport(), ImuiClient.getInstance().getPassport())) {
                    return true;
                }
            }
            return false;
        }
    }

    private class CachedUid {
        String account;
        long uid;
    }
}
