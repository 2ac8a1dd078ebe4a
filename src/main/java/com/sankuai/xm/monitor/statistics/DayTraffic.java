/*
 * Holds one day's upload and download byte totals split by network type, and converts maps of such
 * days to and from a JSON array string. toJson writes one object per day with a "date" field plus
 * one nested object per network type with non-zero traffic, keyed by the type number as a string.
 * fromJson rebuilds days from that form. Traffic is the per-type pair of counters and does the
 * per-entry conversion both ways.
 */
package com.sankuai.xm.monitor.statistics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录一天的流量信息
 */
public class DayTraffic {
    /**
     * Date label of the day, which fromJson also uses as the key of the map it returns.
     */
    private String date;
    //流量信息，key为网络类型，value为流量大小
    private Map<Integer, Traffic> trafficMap = new HashMap<Integer, Traffic>();

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Traffic getTraffic(int netType) {
        return trafficMap.get(netType);
    }

    /**
     * Null values are dropped, so fromJson can pass in the result of Traffic.fromJson for types
     * absent from the JSON without adding empty slots.
     */
    public void putTraffic(int netType, Traffic traffic) {
        if (traffic != null) {
            trafficMap.put(netType, traffic);
        }
    }

    /**
     * Returns the field itself, so changes made through it change this day.
     */
    public Map<Integer, Traffic> getTrafficMap() {
        return trafficMap;
    }

    /**
     * Returns an empty string for a null or empty map, or when any JSON put fails. Otherwise the
     * array order follows the map's iteration order, and the outer map keys are not written, only
     * each day's own date.
     */
    public static String toJson(Map<String, DayTraffic> dayTrafficMap) {
        String result = "";
        if (dayTrafficMap != null && dayTrafficMap.size() != 0) {
            JSONArray dayTrafficArray = new JSONArray();
            try {
                Iterator<Map.Entry<String, DayTraffic>> iterator = dayTrafficMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, DayTraffic> entry = iterator.next();
                    DayTraffic dayTraffic = entry.getValue();
                    if (dayTraffic != null) {
                        JSONObject dayTrafficObject = new JSONObject();
                        dayTrafficObject.put("date", dayTraffic.getDate());
                        //每天都有不同类型的流量信息
                        Iterator<Map.Entry<Integer, Traffic>> typeIterator = dayTraffic.getTrafficMap().entrySet().iterator();
                        while (typeIterator.hasNext()) {
                            Map.Entry<Integer, Traffic> typeEntry = typeIterator.next();
                            JSONObject typeObject = Traffic.toJson(typeEntry.getValue());
                            // Types with zero total traffic come back null from Traffic.toJson and
                            // are left out, so fromJson later finds no entry for them.
                            if (typeObject != null) {
                                dayTrafficObject.put(String.valueOf(typeEntry.getKey()), typeObject);
                            }
                        }
                        dayTrafficArray.put(dayTrafficObject);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                dayTrafficArray = null;
            }
            if (dayTrafficArray != null) {
                result = dayTrafficArray.toString();
            }
        }
        return result;
    }

    /**
     * Unparseable input yields an empty map rather than an exception, and entries sharing a date
     * overwrite earlier ones, so the last one wins.
     */
    public static Map<String, DayTraffic> fromJson(String json) {
        Map<String, DayTraffic> dayTrafficMap = new HashMap<String, DayTraffic>();
        JSONArray dayTrafficArray;
        try {
            dayTrafficArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return dayTrafficMap;
        }
        int len = dayTrafficArray.length();
        for (int i = 0; i < len; i++) {
            DayTraffic dayTraffic = new DayTraffic();
            JSONObject dayTrafficObject = dayTrafficArray.optJSONObject(i);
            dayTraffic.setDate(dayTrafficObject.optString("date"));//将日期作为key
            // Only these six type keys are read, so any other type number written by toJson is
            // lost on the way back.
            dayTraffic.putTraffic(-1, Traffic.fromJson(dayTrafficObject, String.valueOf(-1)));
            dayTraffic.putTraffic(0, Traffic.fromJson(dayTrafficObject, String.valueOf(0)));
            dayTraffic.putTraffic(1, Traffic.fromJson(dayTrafficObject, String.valueOf(1)));
            dayTraffic.putTraffic(2, Traffic.fromJson(dayTrafficObject, String.valueOf(2)));
            dayTraffic.putTraffic(3, Traffic.fromJson(dayTrafficObject, String.valueOf(3)));
            dayTraffic.putTraffic(4, Traffic.fromJson(dayTrafficObject, String.valueOf(4)));
            dayTrafficMap.put(dayTraffic.getDate(), dayTraffic);
        }
        return dayTrafficMap;
    }

    /**
     * Sums upload plus download across all stored network types, giving 0 for a day with no
     * entries.
     */
    public long getTotalTraffic() {
        long total = 0;
        for (Traffic traffic : trafficMap.values()) {
            total += traffic.getTotalSize();
        }
        return total;
    }

    @Override
    public String toString() {
        return "DayTraffic{" +
                "mDate='" + date + '\'' +
                ", mTrafficMap=" + trafficMap +
                '}';
    }

    public static class Traffic {
        private long downloadSize;
        private long uploadSize;

        public long getTotalSize() {
            return downloadSize + uploadSize;
        }

        public long getDownloadSize() {
            return downloadSize;
        }

        public void setDownloadSize(long downloadSize) {
            this.downloadSize = downloadSize;
        }

        public long getUploadSize() {
            return uploadSize;
        }

        public void setUploadSize(long uploadSize) {
            this.uploadSize = uploadSize;
        }

        public static JSONObject toJson(Traffic traffic) {
            JSONObject trafficObject = null;
            // Zero-total traffic maps to null so callers skip it: download 0 and upload 0 gives
            // null, while download 0 and upload 5 gives an object.
            if (traffic != null && traffic.getTotalSize() != 0) {
                trafficObject = new JSONObject();
                try {
                    trafficObject.put("download_size", traffic.getDownloadSize());
                    trafficObject.put("upload_size", traffic.getUploadSize());
                } catch (JSONException e) {
                    e.printStackTrace();
                    trafficObject = null;
                }
            }
            return trafficObject;
        }

        /**
         * Returns null when the object or its entry for the key is missing, and a present entry
         * lacking either size field gets 0 for it through optLong.
         */
        public static Traffic fromJson(JSONObject object, String key) {
            Traffic traffic = null;
            if (object != null) {
                JSONObject trafficObject = object.optJSONObject(key);
                if (trafficObject != null) {
                    traffic = new Traffic();
                    traffic.setDownloadSize(trafficObject.optLong("download_size"));
                    traffic.setUploadSize(trafficObject.optLong("upload_size"));
                }
            }
            return traffic;
        }

        @Override
        public String toString() {
            return "Traffic{" +
                    "mDownloadSize=" + downloadSize +
                    ", mUploadSize=" + uploadSize +
                    '}';
        }
    }
}
