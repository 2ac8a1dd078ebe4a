/*
 * Decodes the script-update answer from the archive format. DECODER creates empty instances, and
 * decodeFields loops over field keys, reading each known key into its field and skipping the rest.
 * toString gives a one-line summary of the result.
 */
package com.dianping.picassoclient.model;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decodable;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

import java.util.Arrays;

/**
 * The queryjs.bin answer: the scripts to use, the scripts to delete, the groups and the time of
 * this answer (sent back as lastupdatetime next time).
 */
public class PicassoCdnDo implements Decodable {
    /**
     * Keys are 16-bit hashes of the field names, compared against each key the unarchiver yields.
     */
    private static final int JS_LIST = DPObject.hash16("jsList");
    private static final int DELETED_JS = DPObject.hash16("deletedJs");
    private static final int GROUPS = DPObject.hash16("groups");
    private static final int LAST_UPDATE_TIME = DPObject.hash16("lastUpdateTime");

    /**
     * Any field absent from the data stays null.
     */
    public PicassoJS[] jsList;
    public PicassoPair[] deletedJs;
    public PicassoJSGroup[] groups;
    public String lastUpdateTime;

    public static final DecodingFactory<PicassoCdnDo> DECODER = new DecodingFactory<PicassoCdnDo>() {
        @Override
        public PicassoCdnDo[] createArray(int size) {
            return new PicassoCdnDo[size];
        }

        @Override
        public PicassoCdnDo create(int type) {
            return new PicassoCdnDo();
        }
    };

    @Override
    public void decodeFields(Unarchiver u) throws ArchiveException {
        // A key of 0 ends the fields. Unknown keys are skipped, so fields this class does not know
        // do not stop decoding. A key sent twice keeps the last value read.
        for (int k = u.nextField(); k != 0; k = u.nextField()) {
            if (k == JS_LIST) {
                jsList = u.readArray(PicassoJS.DECODER);
            } else if (k == DELETED_JS) {
                deletedJs = u.readArray(PicassoPair.DECODER);
            } else if (k == GROUPS) {
                groups = u.readArray(PicassoJSGroup.DECODER);
            } else if (k == LAST_UPDATE_TIME) {
                lastUpdateTime = u.readString();
            } else {
                u.skipAny();
            }
        }
    }

    @Override
    public String toString() {
        // Lists each script as name:hash separated by spaces, with the last space trimmed, so two
        // scripts give "jsList=[a:h1 b:h2]". The other arrays appear only as counts, 0 when null.
        StringBuilder names = new StringBuilder();
        if (jsList != null) {
            for (PicassoJS js : jsList) {
                names.append(js.name).append(':').append(js.hash).append(' ');
            }
        }
        return "PicassoCdnDo{jsList=[" + names.toString().trim() + "], deletedJs=" + (deletedJs == null ? 0 : deletedJs.length)
                + ", groups=" + (groups == null ? 0 : groups.length) + ", lastUpdateTime=" + lastUpdateTime + "}";
    }
}
