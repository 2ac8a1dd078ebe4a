/*
 * Interface for a pluggable codec that wraps streams and measures or converts data by type;
 * ProxyManager serves it under Proxy_Crypto.
 */
package com.sankuai.xm.integration.crypto;

import java.io.InputStream;
import java.io.OutputStream;

public interface CryptoCodec {
    InputStream wrapInput(InputStream input, int type);
    OutputStream wrapOutput(OutputStream output, int type);
    long measureLength(Object messageNano, int type);
    int transformString(String source, String enc, int type);
    void clearBuffer(byte[] buffer);
}
