/*
 * Monitoring helpers. One packs an interface call's name, time, result and type into a map and
 * records it as an "interface" event. The other maps chat type codes to short labels.
 */
package com.sankuai.xm.im;

import com.sankuai.xm.monitor.ServiceEventReporter;

import java.util.HashMap;
import java.util.Map;

public class IMMonitorUtils {
    public static void reportInterface(String func, long time, int result, short type) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("func", func);
        map.put("time", time);
        map.put("result", result);
        map.put("type", type);
        ServiceEventReporter.recordMapEvent("interface", map);
    }

    public static String chatTypeName(int chatType) {
        String name;
        switch (chatType) {
            case 2:
                name = "GROUP";
                break;
            case 3:
                name = "PUB";
                break;
            case 5:
                name = "KF";
                break;
            // Every code other than 2, 3 or 5 reads as "PEER", so unknown types fall here too.
            default:
                name = "PEER";
                break;
        }
        return name;
    }
}
