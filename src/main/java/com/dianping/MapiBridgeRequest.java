package com.dianping;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;

import java.io.InputStream;

/**
 * An API request made for a page bridge. It goes to the network uncached; the bridge's own cache
 * type says how the request executor may answer it from its cache.
 */
public class MapiBridgeRequest extends BasicMApiRequest<Object> {
    private final CacheType bridgeCacheType;

    public MapiBridgeRequest(String url, String method, InputStream input, CacheType bridgeCacheType) {
        super(url, method, input, CacheType.DISABLED, null);
        this.bridgeCacheType = bridgeCacheType;
    }

    public CacheType bridgeCacheType() {
        return bridgeCacheType;
    }
}
