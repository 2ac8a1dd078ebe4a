/*
 * Holds native-memory settings read once from the JSON string stored under "data" in the
 * "crash_reporter_config" preferences. The singleton is built on the first getInstance call, and
 * the values then stay fixed for the process.
 */
package com.meituan.crashreporter;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeMemoryConfig {

  private static NativeMemoryConfig instance = null;

  private SharedPreferences prefs = null;

  private boolean enabled = false;

  private String key = "";

  private boolean containSystemSo = false;

  private NativeMemoryConfig() {
    try {
      // A missing or malformed entry throws JSONException, leaving the defaults. Fields are set in
      // order, so if only "containSystemSo" is absent, enabled and key keep their read values.
      JSONObject data = new JSONObject(getPrefs().getString("data", ""));
      JSONObject config = data.getJSONObject("native_memory_config");
      enabled = config.getBoolean("enable");
      key = config.getString("key");
      containSystemSo = config.getBoolean("containSystemSo");
    } catch (JSONException e) {

    }
  }

  private SharedPreferences getPrefs() {
    if (prefs == null) {
      // Needs CrashReporter.init to have set the context first, or this call throws.
      prefs = CrashReporter.getInstance().getContext()
          .getSharedPreferences("crash_reporter_config", Context.MODE_PRIVATE);
    }
    return prefs;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public String getKey() {
    return key;
  }

  public boolean isContainSystemSo() {
    return containSystemSo;
  }

  public static NativeMemoryConfig getInstance() {
    if (instance == null) {
      synchronized (NativeMemoryConfig.class) {
        if (instance == null) {
          instance = new NativeMemoryConfig();
        }
      }
    }
    return instance;
  }

}
