package com.meituan.android.common.holmes;

import com.meituan.android.common.holmes.bean.Data;
import com.meituan.android.common.holmes.commands.instant.InstantCommand;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Applies the device's Holmes config: {"enabled": true, "network": [{"url", "taskId"}],
 * "commands": [{"taskId", "name", "args": {...}}]}. The network entries replace the watched URLs;
 * each command runs at once and its result is reported.
 */
public class HolmesConfigManager {

    public static void applyConfig(String body) {
        try {
            JSONObject config = new JSONObject(body);
            JSONArray network = config.optJSONArray("network");
            HolmesManager.clear();
            for (int i = 0; network != null && i < network.length(); i++) {
                JSONObject watch = network.getJSONObject(i);
                HolmesManager.watch(watch.getString("url"), watch.getString("taskId"));
            }
            JSONArray commands = config.optJSONArray("commands");
            for (int i = 0; commands != null && i < commands.length(); i++) {
                run(commands.getJSONObject(i));
            }
        } catch (Exception e) {
            Reporter.reportText("-1", body + "-" + e.getMessage());
        }
    }

    private static void run(JSONObject command) {
        String taskId = command.optString("taskId", "-1");
        String name = command.optString("name");
        InstantCommand instant = Holmes.getCommand(name);
        if (instant == null) {
            Reporter.reportText(taskId, "unknown command " + name);
            return;
        }
        Map<String, String> args = null;
        JSONObject json = command.optJSONObject("args");
        if (json != null) {
            args = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                args.put(key, json.optString(key));
            }
        }
        try {
            Data data = instant.execute(taskId, args);
            if (data != null) {
                Reporter.report(data);
            }
        } catch (Throwable e) {
            Data data = new Data(taskId, "exception");
            data.addError(e);
            Reporter.report(data);
        }
    }
}
