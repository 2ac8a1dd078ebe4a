package com.dianping.dataservice.mapi.impl;

import java.io.IOException;

/**
 * The archive bytes of a payload sent as a file (see {@link MApiDecoder#unpack}).
 */
public class PayloadDecoder {
    public static byte[] decode(byte[] payload) throws IOException {
        return MApiDecoder.unpack(payload);
    }
}
