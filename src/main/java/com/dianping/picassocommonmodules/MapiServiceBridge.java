/*
 * Forwards an MApiService to MapiModule's static setter and keeps no state of its own.
 */
package com.dianping.picassocommonmodules;

import com.dianping.dataservice.mapi.MApiService;
import com.dianping.picasso.commonbridge.MapiModule;

public class MapiServiceBridge {

    public static void setMapiService(MApiService mapiService) {
        MapiModule.setMapiService(mapiService);
    }
}
