package com.meituan.android.common.statistics.quickreport;

import com.google.gson.JsonElement;

/** The config service's answer: {"lxOldVerSwitch": bool, "data": {"configVersion", "url", "fileName"}}. */
public class QuickReportConfigVersion {
    public boolean lxOldVerSwitch;
    public JsonElement data;
}
