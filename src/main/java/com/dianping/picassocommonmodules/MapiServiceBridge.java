package com.dianping.picassocommonmodules;

import com.dianping.dataservice.mapi.g;
import com.dianping.picasso.commonbridge.MapiModule;

public class MapiServiceBridge {

    /**
     * Static entry point; hands the given service straight to MapiModule.setMapiService.
     */
    public static void setMapiService(g mapiService) {
        MapiModule.setMapiService(mapiService);
    }
}
