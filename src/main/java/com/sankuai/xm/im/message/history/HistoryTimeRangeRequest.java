/*
 * Builds the JSON body for a history request bounded by a time range, then rewrites that body's
 * end time to fetch further pages. fillRequestParams must run first, because it stores the params
 * and the body that fillContinueRequest reads back. Category 4 targets get service id 415 with
 * flat fields. Other targets get 401, with the range inside a one-element "bs" array. Only that
 * array form can be continued.
 */
package com.sankuai.xm.im.message.history;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.login.LoginManager;
import com.sankuai.xm.network.httpurlconnection.HttpResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史消息cursorKey为Time模式请求类
 */

public class HistoryTimeRangeRequest extends HistoryRequest {

    public HistoryTimeRangeRequest(String url, HttpResponseListener listener) {
        super(url, listener);
    }

    @Override
    public void fillRequestParams(RequestParams params) throws JSONException {
        // Kept so that fillContinueRequest can check the target category later.
        this.params = params;
        JSONObject obj = new JSONObject();
        obj.put("u", LoginManager.getInstance().getUid());
        obj.put("ai", LoginManager.getInstance().getAppId());
        if (params.target.getCategory() == 4) {
            obj.put("svid", 415);
            obj.put("pu", params.target.getPeerUid());
            obj.put("kf", params.target.getChatId());
            obj.put("id", params.messageId);
            obj.put("chid", params.target.getChannel());
            obj.put("lm", params.lastMessage);
            if (params.extras != null && params.extras.containsKey("st-et")) {
                String[] keys = new String[]{"st", "et"};
                // The "st-et" extra must be a long[] holding the start first and the end second.
                // Any other type makes the cast throw, and the exception leaves this method.
                long[] range = (long[]) params.extras.get("st-et");
                // A null or short range sends the fields built so far and returns before id is set
                // to "st-et".
                if (range == null || range.length < 2) {
                    // 时间范围无效时按已有参数发送
                    setRequestBody(obj);
                    return;
                }
                obj.put(keys[0], range[0]);
                obj.put(keys[1], range[1]);
            }
        } else {
            obj.put("svid", 401);
            // Without an "st-et" extra, the body holds only u, ai and svid and has no "bs". A
            // later getJSONArray("bs") then throws, the exception is caught, and
            // fillContinueRequest returns false.
            if (params.extras != null && params.extras.containsKey("st-et")) {
                String[] keys = new String[]{"st", "et"};
                long[] range = (long[]) params.extras.get("st-et");
                if (range == null || range.length < 2) {
                    // 时间范围无效时按已有参数发送
                    setRequestBody(obj);
                    return;
                }

                JSONArray arr = new JSONArray();
                JSONObject msgObj = new JSONObject();
                msgObj.put("b", params.target.getChatId());
                msgObj.put("lm", params.lastMessage);
                msgObj.put(keys[0], range[0]);
                msgObj.put(keys[1], range[1]);
                // Category 2 is sent with g=1, the own app id and the jump timestamp, where a
                // non-positive jumpTs becomes 0. Other categories use g=0 and the peer's app id.
                if (params.target.getCategory() == 2) {
                    msgObj.put("g", 1);
                    msgObj.put("ai", LoginManager.getInstance().getAppId());
                    msgObj.put("jts", (params.jumpTs > 0L) ? params.jumpTs : 0L);
                    msgObj.put("chid", params.target.getChannel());
                } else {
                    msgObj.put("g", 0);
                    msgObj.put("ai", params.target.getPeerAppId());
                    msgObj.put("chid", params.target.getChannel());
                }
                arr.put(msgObj);
                obj.put("bs", arr);
            }
        }
        id = "st-et";
        setRequestBody(obj);
    }

    @Override
    public boolean fillContinueRequest(IMMessage minMsg) {
        try {
            if (minMsg != null && this.params != null) {
                JSONObject root = getRequestBody();
                // Category 4 bodies have no "bs" array, so they are never continued.
                if (root != null && params.target.getCategory() != 4) {
                    JSONArray arr = root.getJSONArray("bs");
                    if (arr != null && arr.length() > 0) {
                        JSONObject msgObj = arr.getJSONObject(0);
                        if (msgObj != null) {
                            long tsOldOne = msgObj.optLong("et", 0L);
                            long tsNewOne = minMsg.getSts();
                            // If the oldest received message's sts equals the current end time,
                            // the next page would repeat the same window. For example, et 1000
                            // with sts 1000 returns false, while sts 900 sets et to 900 and
                            // returns true.
                            if (tsOldOne == tsNewOne) {
                                IMLog.logError("HistoryTimeRangeRequest::fillContinueRequestParam duplicate request");
                                return false;
                            }
                            msgObj.put("et", tsNewOne);
                            this.setRequestBody(root);
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            IMLog.logException(e, "HistoryTimeRangeRequest::fillContinueRequestParam");
        }

        // Reached when any input is missing, the body has no usable entry, or a JSON error was
        // logged.
        return false;
    }

}
