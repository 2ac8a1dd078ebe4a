/*
 * Builds a debug data holder from JSON: the layout file name without extension, plus project name
 * and script content.
 */
package com.dianping.picassomodule.utils;

import android.text.TextUtils;

import org.json.JSONObject;

public class PicassoDebugData {
    public String layoutFileName;//用来真正找dataSource
    public String projectName;//用来前缀
    public String content;//js文件内容

    public static PicassoDebugData parseFromJson(JSONObject jsonObject){
        PicassoDebugData debugData = new PicassoDebugData();
        // A null object leaves every field null; missing projectName or content become empty
        // strings.
        if(jsonObject != null){
            String layoutFileName = jsonObject.optString("layoutFileName");
            if(!TextUtils.isEmpty(layoutFileName)){
                // Cuts at the first dot, so "main.page.js" becomes "main"; a name without a dot is
                // kept whole.
                int dotIndex = layoutFileName.indexOf(".");
                debugData.layoutFileName = dotIndex >= 0 ? layoutFileName.substring(0,dotIndex) : layoutFileName;
            }
            debugData.projectName = jsonObject.optString("projectName");
            debugData.content = jsonObject.optString("content");
        }
        return debugData;
    }
}
