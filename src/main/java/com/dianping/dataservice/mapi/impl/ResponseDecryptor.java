package com.dianping.dataservice.mapi.impl;

import java.io.IOException;

/**
 * The archive bytes of a raw API answer body (see {@link MApiDecoder#unpack}).
 */
public class ResponseDecryptor {
    public static byte[] decrypt(byte[] body) throws IOException {
        return MApiDecoder.unpack(body);
    }
}
