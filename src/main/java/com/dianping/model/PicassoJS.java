/*
 * Model of one script in a Picasso answer: decodeFields sets the presence flag and fills name and
 * content from tagged archive fields, stopping at a 0 tag; DECODER supplies instances and arrays
 * when Picasso reads its script list.
 */
package com.dianping.model;

import android.os.Parcel;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * One Picasso script: its name and source.
 */
public class PicassoJS extends BasicModel {
    private static final int NAME = DPObject.hash16("name");
    private static final int CONTENT = DPObject.hash16("content");

    public String name = "";
    public String content = "";

    public static final DecodingFactory<PicassoJS> DECODER = new DecodingFactory<PicassoJS>() {
        @Override
        public PicassoJS[] createArray(int size) {
            return new PicassoJS[size];
        }

        @Override
        public PicassoJS create(int type) {
            return new PicassoJS();
        }
    };

    @Override
    public void decodeFields(Unarchiver u) throws ArchiveException {
        // Presence is set before any field is read, so an empty archive still marks the script
        // present.
        a = true;
        // Field order in the archive does not matter, and a repeated tag overwrites the earlier
        // value.
        for (int k = u.nextField(); k != 0; k = u.nextField()) {
            if (k == NAME) {
                name = u.readString();
            } else if (k == CONTENT) {
                content = u.readString();
            } else {
                u.skipAny();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The parcel holds name then content only; the presence flag is not written.
        out.writeString(name);
        out.writeString(content);
    }
}
