/*
 * Decodes a section and row pair from an archive object. Unlike the node models, it implements
 * Decoding directly and has its own factory for reading it.
 */
package com.dianping.picasso.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Decoding;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;

/**
 * Position of a cell in a sectioned list.
 */
public class IndexPathModel implements Decoding {
    private static final int SECTION = 0xffff & "section".hashCode();
    private static final int ROW = 0xffff & "row".hashCode();

    public static final DecodingFactory<IndexPathModel> PICASSO_DECODER = new DecodingFactory<IndexPathModel>() {
        @Override
        public IndexPathModel[] createArray(int size) {
            return new IndexPathModel[size];
        }

        @Override
        public IndexPathModel createInstance() {
            return new IndexPathModel();
        }
    };

    public int section;
    public int row;

    @Override
    public void decode(Unarchived unarchived) throws ArchiveException {
        int member;
        // Reads member keys until one is 0 or below, skipping unknown members so extra fields
        // don't shift later reads. Values are truncated doubles; for example, 3.0 gives row 3.
        while ((member = unarchived.readMemberHash16()) > 0) {
            if (member == SECTION) {
                section = (int) unarchived.readDouble();
            } else if (member == ROW) {
                row = (int) unarchived.readDouble();
            } else {
                unarchived.skipAny();
            }
        }
    }
}
