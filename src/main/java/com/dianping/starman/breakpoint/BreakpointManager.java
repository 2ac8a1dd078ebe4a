package com.dianping.starman.breakpoint;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Keeps download progress by task key in the "starman_breakpoint" preferences, so a download
 * can resume after the process ends.
 */
public class BreakpointManager {
    private static BreakpointManager instance;
    private final SharedPreferences prefs;

    private BreakpointManager(Context context) {
        prefs = context.getSharedPreferences("starman_breakpoint", Context.MODE_PRIVATE);
    }

    public static synchronized BreakpointManager getInstance(Context context) {
        if (instance == null) {
            instance = new BreakpointManager(context);
        }
        return instance;
    }

    /**
     * A new model holding the saved progress, or null when there is none.
     */
    public BreakpointModel getModel(String key) {
        String json = prefs.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            BreakpointModel model = new BreakpointModel();
            model.fromJson(new JSONObject(json));
            return model;
        } catch (Exception e) {
            return null;
        }
    }

    public void save(BreakpointModel model) {
        try {
            prefs.edit().putString(model.getKey(), model.toJson().toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
