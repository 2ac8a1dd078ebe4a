/*
 * Holds navigation location samples in a public list and turns the not-yet-reported tail of it
 * into a JSON array for background upload. Each sample copies a Location's coordinates, accuracy,
 * speed, bearing, altitude and time, plus optional sensor data, a source tag and an id. The caller
 * passes a fixed length and two counters, and the gap between the counters decides how many
 * trailing entries are sent.
 */
package com.meituan.android.common.locate.provider;

import android.location.Location;

import com.meituan.android.common.locate.util.LogUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 导航定位信息缓存
 */
public class NaviInfoCache {
    public static class NaviInfo {
        public double latitude;
        public double longitude;
        public float accuracy;
        public float speed;
        public float bearing;
        public double altitude;
        public long clientTime;
        public SensorInfoProvider.SensorData sensorData;
        public String sourceType;
        public long createId;

        /**
         * Values are copied out of the Location when the sample is built, so later changes to that
         * Location object do not alter the cached sample.
         */
        public NaviInfo(Location naviLoc, SensorInfoProvider.SensorData naviSensorData, long id, String sourceT) {
            createId = id;
            latitude = naviLoc.getLatitude();
            longitude = naviLoc.getLongitude();
            accuracy = naviLoc.getAccuracy();
            speed = naviLoc.getSpeed();
            bearing = naviLoc.getBearing();
            altitude = naviLoc.getAltitude();
            clientTime = naviLoc.getTime();
            sourceType = sourceT;
            sensorData = naviSensorData;
        }
    }

    // 采样id
    private int sequence = 1;
    public List<NaviInfo> naviInfos = new LinkedList<>();

    /**
     * 后台发送的数据，为了防止阻塞传入cacheCopySize
     */
    public synchronized JSONArray getNaviInfoJson(int cacheCopySize, AtomicLong nextCreateId, AtomicLong nextReportId) {
        JSONArray jsonArray = new JSONArray();
        try {
            // The start index is the length minus the number of unreported samples. For example,
            // with length 10, nextCreateId 25 and nextReportId 22, it is 7, so indices 7, 8 and 9
            // are sent. A gap of zero or less gives an index at or past the length, and the array
            // comes back empty.
            int currentOfst = cacheCopySize - (int) (nextCreateId.longValue() - nextReportId.longValue());//当前需要访问的列表为尾部参数个
            LogUtils.d("NaviInfo length " + cacheCopySize + " nextCreateId " + nextCreateId.longValue() + " nextReportId " + nextReportId.longValue());
            while (currentOfst < cacheCopySize) {
                try {
                    // If the gap is larger than the length, the index starts negative and this get
                    // throws. The inner catch logs and skips that index, and the loop still
                    // reaches the valid later entries.
                    NaviInfo naviInfo = naviInfos.get(currentOfst);
                    JSONObject object = new JSONObject();
                    object.put("lat", naviInfo.latitude);
                    object.put("lon", naviInfo.longitude);
                    object.put("accuracy", naviInfo.accuracy);
                    object.put("speed", naviInfo.speed);
                    object.put("bearing", naviInfo.bearing);
                    object.put("altitude", naviInfo.altitude);
                    object.put("clientTime", naviInfo.clientTime);
                    if (naviInfo.sensorData != null) {
                        // putOpt adds no key when toJson returns null, so a missing sensor payload
                        // leaves no empty field.
                        object.putOpt("sensorData", naviInfo.sensorData.toJson());
                    }

                    object.put("sourceType", naviInfo.sourceType);
                    jsonArray.put(object);
                } catch (Exception e) {
                    LogUtils.d("NaviInfo getNaviInfoJson add array failed " + e.getMessage());
                }
                currentOfst ++;
            }
        } catch (Exception e) {
            LogUtils.d("NaviInfo getNaviInfoJson failed " + e.getMessage());
        }

        return jsonArray;
    }
}
