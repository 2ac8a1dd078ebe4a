/*
 * Decodes one grid section: an optional header model, an array of item models and an optional
 * footer model, each read with the Picasso model decoder. PicassoGridViewAdapter walks these
 * sections to build its row list, placing the header before the items and the footer after them.
 */
package com.dianping.picassocommonmodules.views.gridview;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Decoding;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.PicassoModel;

/**
 * Section <br>
 */
public class GridSection implements Decoding{
    public PicassoModel header;
    public PicassoModel footer;
    public PicassoModel[] items;

    public static final DecodingFactory<GridSection> FACTORY = new DecodingFactory<GridSection>() {

        @Override
        public GridSection[] createArray(int size) {
            return new GridSection[size];
        }

        @Override
        public GridSection createInstance() {
            return new GridSection();
        }
    };

    @Override
    public void decode(Unarchived unarchaver) throws ArchiveException {
        // Members may come in any order. A header or footer that never arrives stays null, and the
        // adapter then gives it no row.
        while (true) {
            int memberId = unarchaver.readMemberHash16();
            if (memberId <= 0) {
                break;
            }
            switch (memberId) {
                case 0xe28d:
                    header = unarchaver.readObject(PicassoModel.PICASSO_DECODER);
                    break;
                case 0xe7c0:
                    items = unarchaver.readArray(PicassoModel.PICASSO_DECODER);
                    break;
                case 0xb59b:
                    footer = unarchaver.readObject(PicassoModel.PICASSO_DECODER);
                    break;
            }
        }
    }
}
