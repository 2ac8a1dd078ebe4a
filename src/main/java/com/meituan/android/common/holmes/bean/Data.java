package com.meituan.android.common.holmes.bean;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The result of one Holmes task as reported: its id, type and whatever the task found. */
public class Data {
    public final String taskId;
    public final String type;
    public final long time = System.currentTimeMillis();
    public List<String> info;
    public List<String> errors;
    public List<String> links;
    public List<Map<String, String>> mapList;
    public Map<String, String> resultMap;
    public String text;
    public Integer code;
    public String response;
    public List<List<TraceLog>> traceLog;

    public Data(String taskId, String type) {
        this.taskId = taskId;
        this.type = type;
    }

    private static List<String> add(List<String> list, String value) {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(value);
        return list;
    }

    public void addInfo(String message) {
        info = add(info, message);
    }

    public void addError(String error) {
        errors = add(errors, error);
    }

    public void addError(Throwable error) {
        errors = add(errors, Log.getStackTraceString(error));
    }

    public void addLink(String link) {
        links = add(links, link);
    }

    public void setMapList(List<Map<String, String>> mapList) {
        this.mapList = mapList;
    }

    public void setResultMap(Map<String, String> resultMap) {
        this.resultMap = resultMap;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setTraceLog(List<List<TraceLog>> traceLog) {
        this.traceLog = traceLog;
    }
}
