package com.sankuai.xm.network.http;

import java.io.OutputStream;

/**
 * Writes a request body to the connection's output stream.
 */
public interface RequestBody {
    void writeTo(OutputStream out);
}
