package com.dianping.base.picasso;

import android.content.Context;

import com.dianping.dataservice.mapi.MApiService;

public class PicassoWidgetInit {
    /**
     * Shared by all callers; stays null until initMapiService is called.
     */
    public static MApiService mapiService;

    public static void init(Context context) {
    }

    public static void initMapiService(MApiService mapiService) {
        PicassoWidgetInit.mapiService = mapiService;
    }
}
