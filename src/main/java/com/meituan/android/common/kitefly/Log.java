/*
 * Holds one log as a JSON object filled once from a Builder: tag, details, creation time, value,
 * optional text fields and optional maps. toJson hands out a copy with a level added, so one Log
 * can be sent at several levels without changing it.
 */
package com.meituan.android.common.kitefly;

import org.json.JSONObject;

import java.util.Map;

/** One log of the KiteFly collector; built with {@link Builder}. */
public class Log {
    private final String tag;
    /**
     * Filled in the constructor and not changed afterwards; toJson copies it.
     */
    private final JSONObject json = new JSONObject();

    private Log(Builder builder) {
        tag = builder.tag;
        // A failure partway leaves the fields already put and the Log is still built.
        try {
            json.put("tag", tag);
            json.put("details", builder.details);
            // ts is the wall-clock time of build(), not of sending.
            json.put("ts", System.currentTimeMillis());
            json.put("value", builder.value);
            // putOpt skips null values, so unset optional fields are absent from the JSON rather
            // than null.
            json.putOpt("actionType", builder.actionType);
            json.putOpt("pageName", builder.pageName);
            json.putOpt("eventName", builder.eventName);
            json.putOpt("message", builder.message);
            json.putOpt("customLabel", builder.customLabel);
            putMap("tags", builder.tags);
            putMap("systemPerformance", builder.systemPerformance);
            putMap("platformPerformance", builder.platformPerformance);
        } catch (Exception ignored) {
        }
    }

    private void putMap(String key, Map<String, Object> map) throws Exception {
        if (map != null) {
            // Maps left null add no key at all.
            json.put(key, new JSONObject(map));
        }
    }

    public String getTag() {
        return tag;
    }

    /** The log as sent, with its level ("info", "error", ...). */
    JSONObject toJson(String level) {
        try {
            // Round-tripping through text gives an independent copy, so adding level leaves json
            // untouched; if that fails the shared object is returned without a level.
            return new JSONObject(json.toString()).put("level", level);
        } catch (Exception e) {
            return json;
        }
    }

    public static class Builder {
        private final String details;
        /**
         * Empty by default, so a log built without tag() carries tag ""; value likewise defaults
         * to 0.
         */
        private String tag = "";
        private double value;
        private String actionType;
        private String pageName;
        private String eventName;
        private String message;
        private String customLabel;
        private Map<String, Object> tags;
        private Map<String, Object> systemPerformance;
        private Map<String, Object> platformPerformance;

        public Builder(String details) {
            this.details = details;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder tags(Map<String, Object> tags) {
            this.tags = tags;
            return this;
        }

        public Builder value(double value) {
            this.value = value;
            return this;
        }

        public Builder actionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder pageName(String pageName) {
            this.pageName = pageName;
            return this;
        }

        public Builder eventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder customLabel(String customLabel) {
            this.customLabel = customLabel;
            return this;
        }

        public Builder systemPerformance(Map<String, Object> systemPerformance) {
            this.systemPerformance = systemPerformance;
            return this;
        }

        public Builder platformPerformance(Map<String, Object> platformPerformance) {
            this.platformPerformance = platformPerformance;
            return this;
        }

        public Log build() {
            return new Log(this);
        }
    }
}
