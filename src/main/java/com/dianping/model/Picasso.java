/*
 * Model of a Picasso answer decoded from an archive: decodeFields marks it present, then reads the
 * script list through PicassoJS.DECODER and the data string, skipping other tags. It can also
 * write itself to a Parcel.
 */
package com.dianping.model;

import android.os.Parcel;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * A Picasso answer: the scripts it needs and its data as JSON text.
 */
public class Picasso extends BasicModel {
    private static final int JS_LIST = DPObject.hash16("jsList");
    private static final int DATA = DPObject.hash16("data");

    /**
     * Empty defaults mean an answer lacking a field leaves an empty value rather than null.
     */
    public PicassoJS[] jsList = new PicassoJS[0];
    public String data = "";

    public static final DecodingFactory<Picasso> g = new DecodingFactory<Picasso>() {
        @Override
        public Picasso[] createArray(int size) {
            return new Picasso[size];
        }

        @Override
        public Picasso create(int type) {
            return new Picasso();
        }
    };

    @Override
    public void decodeFields(Unarchiver u) throws ArchiveException {
        // Presence is set on entry, so even an archive with no fields yields a = true.
        a = true;
        for (int k = u.nextField(); k != 0; k = u.nextField()) {
            if (k == JS_LIST) {
                jsList = u.readArray(PicassoJS.DECODER);
            } else if (k == DATA) {
                data = u.readString();
            } else {
                u.skipAny();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only jsList and data go into the parcel; the presence flag a is not written.
        out.writeTypedArray(jsList, flags);
        out.writeString(data);
    }
}
