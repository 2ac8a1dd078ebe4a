/*
 * Holds one statistics event and turns it into a JSONObject for reporting. toJson writes each
 * string field only when it is non-empty and each map only when it is non-null with at least one
 * entry, converting maps through JsonUtil.mapToJSONObject. The nested name and business objects go
 * through their own toString and toJson. The numeric fields, the stm sync flag and the report
 * count are always written. Some fields leave under different keys: eventExtData becomes
 * lx_val_lab, isAuto becomes isauto and pageInfoKey becomes page_info_key.
 */
package com.meituan.android.common.statistics.entity;

import android.text.TextUtils;

import com.meituan.android.common.statistics.utils.JsonUtil;
import com.meituan.android.common.statistics.utils.LogUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据对象类
 *
 */
public class EventInfo {
    public EventName nm; // nm
    public String val_cid; // cid
    public String val_ref; // ref
    public BusinessInfo val_val; // val
    public String val_act; // act
    public Map<String, Object> val_lab; // lab
    public String val_bid; // bid
    public int isAuto; // 是否为自动采集的事件
    public int nt;  //  networkType
    public long tm;
    public long stm;
    public boolean isStmSynced;//stm已和服务端同步

    /**
     * Starts at -1; toJson does not emit this field.
     */
    public long seq = -1;
    public int report_num;//已上报的次数


    public String element_id;// 控件ID
    public String index; //索引位置
    public String event_type;
    public String req_id;// pv 的请求id
    public String refer_req_id;// 来源页pv 的请求id
    public Map<String, Object> eventExtData; // 以 lx_val_lab 上报的扩展数据

    public String lat;// 坐标;
    public String lng;
    public String tagName;
    public Map<String, Object> tag;
    public EventLevel level;//事件等级
    public boolean sf;
    public String pageInfoKey;
    public String category;

    public EventInfo() {
        // Set false explicitly; toJson writes it as stm_sync.
        isStmSynced = false;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            if (nm != null) {
                json.put("nm", nm.toString());
            }

            if (!TextUtils.isEmpty(val_cid)) {
                json.put("val_cid", val_cid);
            }

            if (!TextUtils.isEmpty(val_ref)) {
                json.put("val_ref", val_ref);
            }

            if (val_val != null) {
                json.put("val_val", val_val.toJson());
            }

            if (!TextUtils.isEmpty(val_act)) {
                json.put("val_act", val_act);
            }

            // An empty map is skipped like a null one, so a val_lab with zero entries produces no
            // val_lab key.
            if (val_lab != null && val_lab.size() > 0) {
                json.put("val_lab", JsonUtil.mapToJSONObject(val_lab));
            }

            if (eventExtData != null && eventExtData.size() > 0) {
                json.put("lx_val_lab", JsonUtil.mapToJSONObject(eventExtData));
            }

            if (!TextUtils.isEmpty(val_bid)) {
                json.put("val_bid", val_bid);
            }

            //添加element_id字段,代表着控件ID
            if (!TextUtils.isEmpty(element_id)) {
                json.put("element_id", element_id);
            }

            if (!TextUtils.isEmpty(index)) {
                json.put("index", index);
            }
            if (!TextUtils.isEmpty(event_type)) {
                json.put("event_type", event_type);
            }

            if (!TextUtils.isEmpty(req_id)) {
                json.put("req_id", req_id);
            }

            if (!TextUtils.isEmpty(refer_req_id)) {
                json.put("refer_req_id", refer_req_id);
            }
            if (tag != null && tag.size() > 0) {
                json.put("tag", JsonUtil.mapToJSONObject(tag));
            }

            if (!TextUtils.isEmpty(lat)) {
                json.put("lat", lat);
            }

            if (!TextUtils.isEmpty(lng)) {
                json.put("lng", lng);
            }

            // These keys are written even at their default of zero, so a fresh event yields "tm":0
            // and "report_num":0.
            json.put("isauto", isAuto);

            json.put("nt", nt);

            json.put("tm", tm);

            json.put("stm", stm);

            json.put("stm_sync", isStmSynced);

            json.put("report_num", report_num);
            if (!TextUtils.isEmpty(tagName)) {
                json.put("tagName", tagName);
            }
            // Written only when true, so a false sf is absent from the JSON rather than sent as
            // false.
            if (sf) {
                json.put("sf", sf);
            }
            if (!TextUtils.isEmpty(pageInfoKey)) {
                json.put("page_info_key", pageInfoKey);
            }
            if (!TextUtils.isEmpty(category)) {
                json.put("category", category);
            }
        } catch (JSONException e) {
            // Keys put before the failing one stay in place, and the partly filled object is still
            // returned after this log.
            LogUtil.e("statistics", "EventInfo - toJson:" + e.getMessage(), e);
        }

        return json;
    }
}
