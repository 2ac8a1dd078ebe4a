/*
 * Bundles everything one image report needs so a PhotoReportTask can be built from a single
 * object; fields are public and copied as-is by the task constructor.
 */
package com.dianping.imagemanager.utils.monitor;

import android.content.Context;

import com.dianping.imagemanager.utils.downloadphoto.DownloadResult;

public class MonitorParams {
    // 发现问题的图片的context
    public Context context;
    // 发现问题的图片的base id
    public int viewId;
    // 发现问题的图片的展示宽度
    public int viewWidth;
    // 发现问题的图片的展示高度
    public int viewHeight;
    // 上报的url
    public String url;
    /**
     * Downloaded image whose width, height, size, download time and type go into the report.
     */
    public DownloadResult photo;
    public String business;
    public String extra;
    /**
     * Bitmask from PhotoMonitor.computeWarningCode; bit 0 is dimension, bit 1 file size, bit 2
     * oversize, bit 3 undersize.
     */
    public int warningCode;

    public MonitorParams(Context context, int viewId, int viewWidth, int viewHeight, String url,
                         DownloadResult photo, String business, String extra, int warningCode) {
        this.context = context;
        this.viewId = viewId;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.url = url;
        this.photo = photo;
        this.business = business;
        this.extra = extra;
        this.warningCode = warningCode;
    }
}
