/*
 * Mutable record of one page's FMP measurement and its context, filled in field by field and then
 * read back for reporting. A value of 0 in the float results means "not yet measured", which is
 * what hasFmp and hasFmpVerification test. reset puts most fields back to empty strings and zeros
 * so the same object can be reused for the next page.
 */
package com.meituan.android.fmp.bean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 定义上报MCS的数据结构
 */
public class ReportTags {
    public String page = "";
    public String networkType = "";
    public String mFmpTestTerminateType = "";
    public float fmp;
    public long fmpTimestamp;
    public float fmpVerification;
    public String pageType = "";
    public String historyRoutes = "";
    public String urlScheme = "";

    //区别于fmp_verification的其他：
    public float fmpTimeByLayout;
    public float nodeCountByLayout;
    public float fmpTimeByInteraction;
    public float nodeCountByInteraction;
    public String unsupportViewClassName = "";
    public String reachFmpStage = "";//记录最好数据来自于哪个阶段

    //自定义标签
    public Map<String, String> customTags = new ConcurrentHashMap<>();
    public CustomTagBean customTagBean = new CustomTagBean();

    /**
     * A measured FMP of exactly 0 cannot be told apart from an unset one, so it reads as absent.
     */
    public boolean hasFmp() {
        return fmp != 0;
    }

    public boolean hasFmpVerification() {
        return fmpVerification != 0;
    }

    public void reset() {
        page = "";
        networkType = "";
        mFmpTestTerminateType = "";
        fmp = 0;
        fmpTimestamp = 0;
        fmpVerification = 0;
        pageType = "";
        urlScheme = "";
        fmpTimeByLayout = 0;
        nodeCountByLayout = 0;
        fmpTimeByInteraction = 0;
        nodeCountByInteraction = 0;
        unsupportViewClassName = "";
        reachFmpStage = "";
        // Fresh instances are made instead of calling clear(), so a caller still holding the old
        // map or bean keeps its contents and is not affected by later writes.
        customTags = new ConcurrentHashMap<>();
        customTagBean = new CustomTagBean();
    }
}
