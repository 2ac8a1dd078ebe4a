/*
 * Decodes one script entry from a binary archive: the DECODER factory makes an empty instance,
 * then the archive reader calls decodeFields, which fills the public fields from tagged fields in
 * the stream. Field keys are 16-bit hashes of the field names, so fields are matched by those
 * hashes and not by their order in the stream.
 */
package com.dianping.picassoclient.model;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decodable;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * One script of a queryjs.bin answer: its name and hash, the CDN url to fetch it from when
 * needDownload is set (else its content comes inline), the resources it depends on, and the time
 * stamp of its version.
 */
public class PicassoJS implements Decodable {
    /**
     * Each key is compared with the value nextField returns; a field absent from the stream leaves
     * its member at the Java default (null, or false for needDownload).
     */
    private static final int NAME = DPObject.hash16("name");
    private static final int CONTENT = DPObject.hash16("content");
    private static final int URL = DPObject.hash16("url");
    private static final int HASH = DPObject.hash16("hash");
    private static final int NEED_DOWNLOAD = DPObject.hash16("needDownload");
    private static final int DEPENDENCIES = DPObject.hash16("dependencies");
    private static final int TIMESTAMP = DPObject.hash16("timestamp");

    public String name;
    public String content;
    public String url;
    public String hash;
    public boolean needDownload;
    public String[] dependencies;
    public String timestamp;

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
        // nextField returning 0 ends the object; any key not listed here is skipped with skipAny
        // so the reader stays aligned on the next field.
        for (int k = u.nextField(); k != 0; k = u.nextField()) {
            if (k == NAME) {
                name = u.readString();
            } else if (k == CONTENT) {
                content = u.readString();
            } else if (k == URL) {
                url = u.readString();
            } else if (k == HASH) {
                hash = u.readString();
            } else if (k == NEED_DOWNLOAD) {
                needDownload = u.readBoolean();
            } else if (k == DEPENDENCIES) {
                dependencies = u.readStringArray();
            } else if (k == TIMESTAMP) {
                timestamp = u.readString();
            } else {
                u.skipAny();
            }
        }
    }
}
