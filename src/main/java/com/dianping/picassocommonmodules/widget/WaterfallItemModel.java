/*
 * A GroupModel that also decodes a name string and keeps only its String.hashCode in nameHash,
 * which PCSWaterfallAdapter returns as the RecyclerView view type.
 */
package com.dianping.picassocommonmodules.widget;

import android.support.annotation.Keep;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.GroupModel;

public class WaterfallItemModel extends GroupModel{
    public int nameHash;
    /**
     * Factory the decoder uses to create instances and arrays of this model.
     */
    public static final DecodingFactory<WaterfallItemModel> FACTORY = new DecodingFactory<WaterfallItemModel>() {
        @Override
        public WaterfallItemModel[] createArray(int size) {
            return new WaterfallItemModel[size];
        }

        @Override
        public WaterfallItemModel createInstance() {
            return new WaterfallItemModel();
        }
    };

    @Override
    @Keep
    protected void readExtraProperty(int key, Unarchived in) throws ArchiveException {
        // Only this one key is handled here; every other key falls through to GroupModel.
        switch (key) {
            case 25263:
                String name = in.readString();
                // Only the hash is kept and the string is dropped, so equal names always give
                // equal view types.
                nameHash = name.hashCode();
                break;
            default:
                super.readExtraProperty(key, in);
                break;
        }
    }
}
