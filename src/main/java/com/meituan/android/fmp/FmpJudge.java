/*
 * Grades how complete a page looks from width and height fill percentages and layout timing, and
 * turns a trigger source into a tag. Each judge method returns -1 for null input, 0 when a
 * threshold tier passes and 2 when none does; judgeFillRate can also return 1. On a pass it stores
 * the tier name in the static judgeResult. buildFmpTag reads that value, so a judge call must come
 * first for the layout, page_exit and timeout tags to carry a tier.
 */
package com.meituan.android.fmp;

import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.fmp.bean.FillRateJudgeBean;

public final class FmpJudge {
    /**
     * Shared by both judge methods and set back to "unknown" on every result that does not pass.
     */
    private static String judgeResult = "unknown";

    private FmpJudge() {

    }

    /**
     * 填充率判断
     */
    public static int judgeFillRate(FillRateJudgeBean fillRateJudgeBean) {
        if (fillRateJudgeBean == null) {
            judgeResult = "unknown";
            return -1;
        }
        int fillWidthRate = fillRateJudgeBean.widthFillRate;
        int fillHeightRate = fillRateJudgeBean.heightFillRate;
        int fillWeight = fillRateJudgeBean.fillWeight;
        Log.d("fmp_fill_rate",fillWidthRate+" "+fillHeightRate);
        if (fillWidthRate >= 60 && fillHeightRate >= 90) {
            judgeResult = "90_60";
            return 0;
        } else if (fillWidthRate >= 60 && fillHeightRate >= 80) {
            // Heights of 80 to 89 also need fillWeight above 2: width 70, height 85 and weight 3
            // give "80_60" and 0, while weight 2 gives 1.
            if (fillWeight > 2) {
                judgeResult = "80_60";
                return 0;
            }
            judgeResult = "unknown";
            return 1;
        }
        judgeResult = "unknown";
        return 2;
    }

    /**
     * 布局稳定性判断
     */
    public static int judgeLayoutStability(FillRateJudgeBean fillRateJudgeBean) {
        if (fillRateJudgeBean == null) {
            judgeResult = "unknown";
            return -1;
        }
        int fillWidthRate = fillRateJudgeBean.widthFillRate;
        int fillHeightRate = fillRateJudgeBean.heightFillRate;
        long lastLayoutTime = fillRateJudgeBean.lastLayoutTime;
        int layoutCount = fillRateJudgeBean.layoutCount;

        // Lower fill tiers need a longer quiet period since lastLayoutTime, which is compared with
        // wall-clock ms, and 0 there always fails. Example: width 40, height 20, one layout, 3500
        // ms ago fails the first two tiers and passes "33_10".
        if (fillWidthRate >= 50 && fillHeightRate >= 70 && lastLayoutTime != 0 && (System.currentTimeMillis() - lastLayoutTime) > 1000) {
            judgeResult = "70_50";
            return 0;
        } else if (fillWidthRate >= 50 && fillHeightRate >= 50 && lastLayoutTime != 0 && (System.currentTimeMillis() - lastLayoutTime) > 2000) {
            judgeResult = "50_50";
            return 0;
        } else if (fillWidthRate >= 33 && fillHeightRate >= 10 && lastLayoutTime != 0 && (System.currentTimeMillis() - lastLayoutTime) > 3000 && layoutCount == 1) {
            judgeResult = "33_10";
            return 0;
        } else if (fillWidthRate >= 33 && fillHeightRate >= 5 && lastLayoutTime != 0 && (System.currentTimeMillis() - lastLayoutTime) > 5000 && layoutCount > 1) {
            judgeResult = "33_5";
            return 0;
        }
        judgeResult = "unknown";
        return 2;
    }

    public static String buildFmpTag(String sourceTag) {
        // The empty check also keeps a null out of the string switch, which would throw on it.
        if (TextUtils.isEmpty(sourceTag)) return "unknown";
        switch (sourceTag) {
            case "touch":
                return sourceTag;
            case "edit_text_focus":
                return sourceTag;
            case "layout":
                return String.format("%s:%s", sourceTag, judgeResult);
            case "page_exit":
                return String.format("%s:%s", sourceTag, judgeResult);
            case "timeout":
                return String.format("%s:%s", sourceTag, judgeResult);
        }
        return "unknown";
    }
}
