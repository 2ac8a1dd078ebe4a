package com.dianping.shield.debug;

import com.dianping.model.KV;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the module keys out of the module configs (each KV: a config name, and a JSON array of
 * rows whose items are a module name or an object naming it under "n").
 */
public class ModuleKeyParser {

    public static List<ModuleKeyItem> parse(KV[] kvs) {
        List<ModuleKeyItem> items = new ArrayList<>();
        for (KV kv : kvs) {
            StringBuilder keys = new StringBuilder();
            JSONArray rows;
            try {
                rows = new JSONArray(kv.value);
            } catch (Exception e) {
                rows = new JSONArray();
            }
            for (int i = 0; i < rows.length(); i++) {
                JSONArray row = rows.optJSONArray(i);
                if (row == null) {
                    continue;
                }
                if (keys.length() > 0) {
                    keys.append(",|");
                }
                for (int j = 0; j < row.length(); j++) {
                    String name = row.optString(j);
                    if (name.startsWith("{")) {
                        try {
                            name = new JSONObject(name).optString("n");
                        } catch (Exception e) {
                            name = "";
                        }
                    }
                    if (keys.length() > 0) {
                        keys.append(',');
                    }
                    keys.append(name);
                }
            }
            items.add(new ModuleKeyItem(kv.key, keys.toString()));
        }
        return items;
    }
}
