/*
 * Decodes a grid cell model: on top of the group model's properties it reads one extra string
 * property and keeps only its hash in nameHash, passing every other key up to GroupModel.
 */
package com.dianping.picassocommonmodules.views.gridview;

import android.support.annotation.Keep;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.GroupModel;

public class GridItemModel extends GroupModel {
    /**
     * DECODER builds empty instances and arrays so the unarchiver can fill them through
     * readExtraProperty.
     */
    public static final DecodingFactory<GridItemModel> DECODER = new DecodingFactory<GridItemModel>() {
        @Override
        public GridItemModel[] createArray(int size) {
            return new GridItemModel[size];
        }

        @Override
        public GridItemModel createInstance() {
            return new GridItemModel();
        }

    };
    /*
    * hash of the cell item's name string
    */
    public int nameHash;

    @Override
    @Keep
    protected void readExtraProperty(int key, Unarchived unarchived) throws ArchiveException {
        switch (key) {
            case 25263:
                // Only String.hashCode of the value is stored, so equal strings give equal
                // nameHash but the text itself is not kept.
                nameHash = unarchived.readString().hashCode();
                break;
            default:
                super.readExtraProperty(key, unarchived);
                break;
        }
    }
}
