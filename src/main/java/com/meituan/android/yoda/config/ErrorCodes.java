/*
 * Classifies integer result codes against three fixed tables, each searched by a linear scan.
 * isRetryCode checks the retry table, and isSupportedCode accepts a code found in either the
 * primary or the secondary table. isRecoverableCode always accepts primary codes, but accepts
 * secondary codes only when the session stored for the given business id has response data whose
 * category is not GROUP. Zero is the only success code, and isSpecificError matches one fixed code
 * on a non-null error.
 */
package com.meituan.android.yoda.config;

import com.meituan.android.yoda.data.SessionStore;

/**
 * 错误码分类与判断
 */
public final class ErrorCodes {

    /**
     * Codes accepted by both isSupportedCode and isRecoverableCode with no session check.
     */
    private static final int[] primaryCodes = {
            121001,
            121002,
            121003,
            121004,
            121005,
            121006,
            121007,
            121018,
            121044,
            121045,
            121049,
            121070,
            121071,
            121099,
            121000
    };

    /**
     * Codes that count as supported unconditionally but as recoverable only under the session
     * condition in isRecoverableCode; 121086 is also listed in retryCodes, so it answers true to
     * both kinds of check.
     */
    private static final int[] secondaryCodes = {
            121009,
            121010,
            121011,
            121036,
            121040,
            121042,
            121043,
            121046,
            121050,
            121051,
            121052,
            121053,
            121055,
            121056,
            121057,
            121058,
            121061,
            121064,
            121065,
            121066,
            121067,
            121086,
            121087,
            121088,
            121094
    };

    private static final int[] retryCodes = {
            121080,
            121081,
            121090,
            121091,
            121079,
            121084,
            121086,
            121095,
            121008,
    };

    public static boolean isRetryCode(int code) {
        boolean result = false;
        for (int retryCode : retryCodes) {
            if (retryCode == code) {
                result = true;
                break;
            }
        }

        return result;
    }

    public static boolean isSupportedCode(int resultCode) {
        for (int code : primaryCodes) {
            if (code == resultCode) {
                return true;
            }
        }

        for (int code : secondaryCodes) {
            if (code == resultCode) {
                return true;
            }
        }

        return false;
    }

    /**
     * Example: 121009 returns true only if SessionStore holds response data for businessId whose
     * category is not GROUP; a null category also passes, while a missing session or null data
     * returns false. The category is cast to String, so a non-String value there throws.
     */
    public static boolean isRecoverableCode(int resultCode, String businessId) {
        for (int code : primaryCodes) {
            if (code == resultCode) {
                return true;
            }
        }

        // 二级错误码只在会话数据存在且类别不是 GROUP 时生效
        if (SessionStore.get(businessId) != null && SessionStore.get(businessId).response.data != null) {
            String category = (String) SessionStore.get(businessId).response.data.get("category");
            if (!"GROUP".equals(category)) {
                for (int code : secondaryCodes) {
                    if (code == resultCode) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static boolean isSuccessCode(int resultCode) {
        return resultCode == 0;
    }

    public static boolean isSpecificError(com.meituan.android.yoda.retrofit.Error error) {
        return (error != null && error.code == 1210000);
    }

}
