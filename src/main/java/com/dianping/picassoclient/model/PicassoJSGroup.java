/*
 * Decodes a script group from a binary archive: DECODER supplies an empty instance and
 * decodeFields reads its name and the array of script names, keyed by 16-bit hashes of the field
 * names.
 */
package com.dianping.picassoclient.model;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decodable;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * A named group of scripts, as a queryjs.bin answer lists it.
 */
public class PicassoJSGroup implements Decodable {
    private static final int NAME = DPObject.hash16("name");
    private static final int JS_NAMES = DPObject.hash16("jsNames");

    public String name;
    public String[] jsNames;

    public static final DecodingFactory<PicassoJSGroup> DECODER = new DecodingFactory<PicassoJSGroup>() {
        @Override
        public PicassoJSGroup[] createArray(int size) {
            return new PicassoJSGroup[size];
        }

        @Override
        public PicassoJSGroup create(int type) {
            // The type argument is ignored, so every decode yields a plain PicassoJSGroup.
            return new PicassoJSGroup();
        }
    };

    @Override
    public void decodeFields(Unarchiver u) throws ArchiveException {
        // Reads until nextField gives 0; unknown keys are skipped, and a field missing from the
        // stream stays null.
        for (int k = u.nextField(); k != 0; k = u.nextField()) {
            if (k == NAME) {
                name = u.readString();
            } else if (k == JS_NAMES) {
                jsNames = u.readStringArray();
            } else {
                u.skipAny();
            }
        }
    }
}
