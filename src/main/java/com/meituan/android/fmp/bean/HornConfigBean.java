/*
 * Gson target for the remote configuration JSON; FmpHornConfig.parseConfig copies its fields into
 * static state. A key missing from the JSON leaves its boolean false, its list null and the
 * threshold 0, which is why the SDK stays off without config.
 */
package com.meituan.android.fmp.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 用于接收和解析horn下发的配置。
 * sdkEnable的默认值是false,如果无法与horn连接，sdk也不会启动
 */
@Keep
public class HornConfigBean {
    public boolean sdkEnable;//sdk开关
    public boolean catReportToggle;//上报开关
    public boolean coldStartEnable;//冷启动开关

    public List<String> fragmentWhiteList;
    public boolean openApiEnable;

    @Deprecated
    public List<String> pageWhitelist;
    public List<String> pageBlacklist;//不做计算的页面
    public List<String> unsupportedViewClasses;//不支持的view
    public List<String> unsupportedViewPagesWhiteList;//允许不支持的view出现的页面
    public double thresholdForUnsupportedView;//不支持的view的阈值

    public boolean enableMeasureFragment;
}
