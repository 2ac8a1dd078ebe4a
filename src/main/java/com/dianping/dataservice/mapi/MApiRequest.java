package com.dianping.dataservice.mapi;

import com.dianping.archive.DecodingFactory;

/**
 * An API request whose answer is an archive decoded with {@link #decoder()}, or kept as a
 * DPObject when that is null.
 */
public interface MApiRequest<T> extends MapiRequest {
    DecodingFactory<T> decoder();
}
