package com.sankuai.xm.im;

import com.sankuai.xm.im.config.ConfigKey;
import com.sankuai.xm.im.config.ConfigValue;

/**
 * Values of the IM configuration set through IMClient.setConfigMap.
 */
public class IMConfig {
    /**
     * How many sessions the seq-id check keeps; 0 when not configured.
     */
    public static int getSeqIdCacheSize() {
        ConfigValue value = IMClient.getInstance().getConfig(ConfigKey.SEQ_ID_CACHE_SIZE);
        return value == null ? 0 : value.getInt();
    }
}
