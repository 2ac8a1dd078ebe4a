package com.sankuai.xm.login.manager.lvs;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sankuai.xm.base.BaseManager;
import com.sankuai.xm.network.setting.SdkSetting;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the ranked long-connection addresses (with their rank ceiling) and the addresses set per
 * environment in the SDK preferences, as JSON.
 */
public class AddressCache {
    private static final AddressCache INSTANCE = new AddressCache();
    private static final Type LIST = new TypeToken<List<LvsAddress>>() {
    }.getType();
    private final Gson gson = new Gson();

    public static AddressCache getInstance() {
        return INSTANCE;
    }

    /**
     * fromServer: the list was just answered by the server (its ranks are fresh), else ranks
     * changed by use.
     */
    public synchronized void saveAddresses(boolean fromServer, int maxRank, List<LvsAddress> addresses) {
        SharedPreferences.Editor editor = BaseManager.getSharedPreferences().edit();
        editor.putInt("lvs_max_rank", maxRank);
        editor.putString("lvs_addresses", gson.toJson(addresses));
        if (fromServer) {
            editor.putLong("lvs_update_time", System.currentTimeMillis());
        }
        editor.apply();
    }

    public synchronized CacheSnapshot loadSnapshot() {
        List<LvsAddress> addresses = gson.fromJson(BaseManager.getSharedPreferences().getString("lvs_addresses", "[]"), LIST);
        if (addresses == null || addresses.isEmpty()) {
            return null;
        }
        return new CacheSnapshot(BaseManager.getSharedPreferences().getInt("lvs_max_rank", 0), addresses);
    }

    public synchronized void updateEnvAddresses(List<LvsAddress> addresses, String env) {
        BaseManager.applyEditor(BaseManager.getSharedPreferences().edit().putString("lvs_env_" + env, gson.toJson(addresses)));
    }

    /**
     * The addresses set for the current environment, empty when none was set.
     */
    public synchronized List<LvsAddress> getConfigAddresses() {
        String env = SdkSetting.getInstance().getEnvSetting().getEnv();
        List<LvsAddress> addresses = gson.fromJson(BaseManager.getSharedPreferences().getString("lvs_env_" + env, "[]"), LIST);
        return addresses == null ? new ArrayList<LvsAddress>() : addresses;
    }
}
