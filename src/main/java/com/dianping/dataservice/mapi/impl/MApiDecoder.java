package com.dianping.dataservice.mapi.impl;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Unarchiver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Turns an API answer body into its archive object.
 */
public class MApiDecoder {
    /**
     * The archive bytes of a body: gzip bodies are inflated, others are returned as they are.
     */
    public static byte[] unpack(byte[] body) throws IOException {
        if (body == null || body.length < 2 || (body[0] & 0xff) != 0x1f || (body[1] & 0xff) != 0x8b) {
            return body;
        }
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * The DPObject an archive holds; null for an empty body, a null value or bytes that hold no
     * archive object.
     */
    public static Object decode(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            return new Unarchiver(data).readDPObject();
        } catch (ArchiveException | RuntimeException e) {
            return null;
        }
    }
}
