/*
 * Decodes a pair of key and value strings from a binary archive; DECODER builds the empty object
 * and decodeFields fills it from fields matched by the 16-bit hashes of "key" and "value".
 */
package com.dianping.picassoclient.model;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decodable;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * A key and a value; a queryjs.bin answer lists the scripts to delete as name and hash pairs.
 */
public class PicassoPair implements Decodable {
    private static final int KEY = DPObject.hash16("key");
    private static final int VALUE = DPObject.hash16("value");

    public String key;
    public String value;

    public static final DecodingFactory<PicassoPair> DECODER = new DecodingFactory<PicassoPair>() {
        @Override
        public PicassoPair[] createArray(int size) {
            return new PicassoPair[size];
        }

        @Override
        public PicassoPair create(int type) {
            return new PicassoPair();
        }
    };

    @Override
    public void decodeFields(Unarchiver u) throws ArchiveException {
        // The loop ends when nextField returns 0; any other field is skipped, and a pair with
        // either field absent keeps null there.
        for (int k = u.nextField(); k != 0; k = u.nextField()) {
            if (k == KEY) {
                key = u.readString();
            } else if (k == VALUE) {
                value = u.readString();
            } else {
                u.skipAny();
            }
        }
    }
}
