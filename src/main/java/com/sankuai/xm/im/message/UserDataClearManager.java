/*
 * Detects that the account id bound to the current uid has changed since the last check; if so, it
 * stores the new id, reports an event and logs the client out. A config list of uid/id pairs is
 * loaded into a map, and the id for the current uid is compared with the one kept in shared
 * preferences. The same "clear_user_data" string serves as config key, preference key and report
 * tag.
 */
package com.sankuai.xm.im.message;

import android.text.TextUtils;

import com.sankuai.xm.config.LocalConfigBase;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.utils.IMSharedPreference;
import com.sankuai.xm.monitor.statistics.ErrorReporter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户数据更换的时候清理相关数据
 */
public class UserDataClearManager extends LocalConfigBase {
    private static UserDataClearManager instance;
    private String lastUserId = "";
    private HashMap<Long, String> uidToUserId = new HashMap<>();

    public static UserDataClearManager getInstance() {
        if (instance == null) {
            synchronized (UserDataClearManager.class) {
                if (instance == null) {
                    instance = new UserDataClearManager();
                }
            }
        }
        return instance;
    }

    /**
     * saveUserDataKey runs first so the config is loaded before the comparison. The new key is
     * stored before logout, so a repeat call finds it equal and does nothing. For example, with
     * "a" stored and uid 42 mapped to "b", it stores "b", reports and logs out.
     */
    public void clearUserDataIfChanged() {
        saveUserDataKey();
        if (isUserDataChanged()) {
            storeCurrentUserKey();
            reportClearEvent();
            IMClient.getInstance().logout(-1);
        }
    }

    public void saveUserDataKey() {
        load(getClearKey(), true, false);
    }

    @Override
    protected void notifyListener() throws Exception {
        // A non-empty array only adds or overwrites entries, so uids dropped from the config keep
        // their old id, while a null or empty array clears the map. For a duplicate uid the last
        // id wins, and missing fields default to 0 and "".
        synchronized (this) {
            JSONArray arrayConfig = this.arrayConfig;
            if (arrayConfig != null && arrayConfig.length() > 0) {
                for (int i = 0; i < arrayConfig.length(); i++) {
                    JSONObject object = arrayConfig.getJSONObject(i);
                    long uid = object.optLong("uid", 0);
                    String userId = object.optString("id", "");
                    uidToUserId.put(uid, userId);
                }
            } else {
                uidToUserId.clear();
            }

        }
    }

    private boolean isUserDataChanged() {
        String currentUser = getCurrentUserKey();
        String storedUserDataKey = getStoredUserKey();
        if (!TextUtils.isEmpty(currentUser) &&
                !TextUtils.equals(currentUser, storedUserDataKey)) {
            return true;
        }
        return false;
    }

    private String getClearKey() {
        return "clear_user_data";
    }

    private String getStoredUserKey() {
        return IMSharedPreference.getInstance().getString(getClearKey(), "");
    }

    private void storeCurrentUserKey() {
        IMSharedPreference.applyEditor(IMSharedPreference.getInstance().putString(getClearKey(), getCurrentUserKey()));
    }

    private String getCurrentUserKey() {
        synchronized (this) {
            if (uidToUserId != null) {
                Iterator<Map.Entry<Long, String>> it = uidToUserId.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Long, String> entry = it.next();
                    // Entries keyed 0 never match, and while the client uid is 0 the method
                    // returns "", which isUserDataChanged treats as no change.
                    if (entry.getKey() == 0 || IMClient.getInstance().getUid() == 0) {
                        continue;
                    }
                    if (entry.getKey() == IMClient.getInstance().getUid()) {
                        return entry.getValue();
                    }
                }
            }
        }
        return "";
    }

    private void reportClearEvent() {
        ErrorReporter.reportException("imlib", getClearKey(), getClearKey());
    }
}
