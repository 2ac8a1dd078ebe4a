package com.meituan.android.base.util;

public class UtmUtils {

    /** The utm_campaign value of the campaign the app was opened for ("" when none). */
    public static String buildCampaign(String campaign) {
        return campaign == null ? "" : campaign;
    }
}
