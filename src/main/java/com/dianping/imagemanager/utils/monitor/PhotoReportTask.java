/*
 * Builds a JSON description of one problem image and writes it to the image log when run on the
 * monitor executor. Values are copied from MonitorParams at construction; buildJson gathers them
 * plus details read from the context, and subclasses extend that JSON by overriding buildJson. The
 * context must be non-null, since run reads its class for the log tag.
 */
package com.dianping.imagemanager.utils.monitor;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dianping.imagemanager.utils.ImageLogger;
import com.dianping.imagemanager.utils.downloadphoto.DownloadResult;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoReportTask implements Runnable {
    protected Context context;
    // 发现问题的图片的底层base id
    protected int viewId;
    // 发现问题的图片的展示宽度
    protected int viewWidth;
    // 发现问题的图片的展示高度
    protected int viewHeight;
    // 上报的url
    protected String url;
    protected DownloadResult photo;
    protected String business;
    protected String extra;
    // 问题代码
    protected int warningCode = 0;

    /**
     * Copies every field out of params, so params must not be null.
     */
    public PhotoReportTask(MonitorParams params){
        this.context = params.context;
        this.viewId = params.viewId;
        this.viewWidth = params.viewWidth;
        this.viewHeight = params.viewHeight;
        this.url = params.url;
        this.photo = params.photo;
        this.business = params.business;
        this.extra = params.extra;
        this.warningCode = params.warningCode;
    }

    /**
     * 显示到日志
     */
    @Override
    public void run() {
        // 首先构造JSON字符串
        JSONObject jsonObject = buildJson();

        // 日志
        ImageLogger.logWithTag(context.getClass(), "PhotoDetetive", jsonObject.toString());
    }

    /**
     * 构造JSONObject
     */
    protected JSONObject buildJson() {
        // Any exception thrown after some keys are added is caught below, so a partly filled
        // object is returned; e.g. a null photo leaves only warningCode, activity, viewWidth and
        // viewHeight.
        JSONObject jsonObject = new JSONObject();
        try {
            // 问题代码
            jsonObject.put("warningCode", warningCode);

            // activity名称
            jsonObject.put("activity", context.getClass().getSimpleName());

            // 展示的宽高
            jsonObject.put("viewWidth", viewWidth);
            jsonObject.put("viewHeight", viewHeight);

            // 原始的宽高
            jsonObject.put("originalWidth", photo.width);
            jsonObject.put("originalHeight", photo.height);
            // 文件大小
            jsonObject.put("fileSize", photo.getFileSize());
            // 下载时间
            jsonObject.put("downloadTime", photo.getDownloadTime());
            // 图片类型
            jsonObject.put("imageType", photo.getImageType().toString());

            jsonObject.put("url", url);

            // business + extra
            if (context instanceof BusinessInfoProvider) {
                jsonObject.put("business", ((BusinessInfoProvider) context).getBusiness());
                jsonObject.put("extra", ((BusinessInfoProvider) context).getExtra());
            }
            // 单独的图片会有自己的business和extra
            if (!TextUtils.isEmpty(business)) {
                jsonObject.put("business", business);
            }
            if (!TextUtils.isEmpty(extra)) {
                jsonObject.put("extra", extra);
            }

            // fullScheme
            if (context instanceof Activity) {
                try {
                    // Throws when the intent has no data; the inner catch keeps that from skipping
                    // the viewId step below.
                    String scheme = ((Activity) context).getIntent().getData().toString();
                    jsonObject.put("fullScheme", scheme);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 底层base id
            if (viewId != -1) {
                // -1 means no view id; an id that is not a known resource throws and is swallowed
                // by the outer catch.
                String entryName = context.getResources().getResourceEntryName(viewId);
                jsonObject.put("viewId", entryName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
