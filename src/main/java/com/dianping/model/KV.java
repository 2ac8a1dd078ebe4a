/*
 * A key and value pair model that can be filled from an archive or from a Parcel. ARCHIVE_CREATOR
 * makes instances already marked present, decodeFields reads tagged fields until a 0 tag, and
 * writeToParcel and CREATOR write and read the flag, the key and the value in the same order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * A key and its value text.
 */
public class KV extends BasicModel {
    /**
     * Field tags are 16-bit hashes of the field names, compared with what nextField returns.
     */
    private static final int KEY = DPObject.hash16("key");
    private static final int VALUE = DPObject.hash16("value");

    public String key = "";
    public String value = "";

    public static final DecodingFactory<KV> ARCHIVE_CREATOR = new DecodingFactory<KV>() {
        @Override
        public KV[] createArray(int size) {
            return new KV[size];
        }

        @Override
        public KV create(int type) {
            KV kv = new KV();
            // KV sets the presence flag when created, where Picasso and PicassoJS set it in
            // decodeFields.
            kv.a = true;
            return kv;
        }
    };

    public static final Parcelable.Creator<KV> CREATOR = new Parcelable.Creator<KV>() {
        @Override
        public KV createFromParcel(Parcel in) {
            KV kv = new KV();
            // Reads must mirror writeToParcel's order: the flag as a 1/0 int, then key, then
            // value.
            kv.a = in.readInt() == 1;
            kv.key = in.readString();
            kv.value = in.readString();
            return kv;
        }

        @Override
        public KV[] newArray(int size) {
            return new KV[size];
        }
    };

    @Override
    public void decodeFields(Unarchiver u) throws ArchiveException {
        for (int k = u.nextField(); k != 0; k = u.nextField()) {
            if (k == KEY) {
                key = u.readString();
            } else if (k == VALUE) {
                value = u.readString();
            } else {
                // Unknown tags are skipped so the reader stays aligned on the next field.
                u.skipAny();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(a ? 1 : 0);
        out.writeString(key);
        out.writeString(value);
    }
}
