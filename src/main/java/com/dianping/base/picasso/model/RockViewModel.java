/*
 * Models the shake view, adding a single highlight flag to PicassoModel. The flag is decoded from
 * its own numeric key, and every other key goes to the parent decoder.
 */
package com.dianping.base.picasso.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.PicassoModel;
import com.google.gson.annotations.Expose;

/**
 * 晃一晃view
 */
public class RockViewModel extends PicassoModel {

    /**
     * Factory the archive reader uses to create instances and arrays of this model.
     */
    public static final DecodingFactory<RockViewModel> PICASSO_DECODER = new DecodingFactory<RockViewModel>() {
        @Override
        public RockViewModel[] createArray(int size) {
            return new RockViewModel[size];
        }

        @Override
        public RockViewModel createInstance() {
            return new RockViewModel();
        }
    };

    /**
     * 高亮闪烁开关
     */
    @Expose
    public Boolean highlight;

    /**
     * highlight is a boxed Boolean, so it stays null when its key never appears in the archive.
     * This lets a consumer tell unset apart from false.
     */
    @Override
    protected void readExtraProperty(int key, Unarchived unarchived) throws ArchiveException {
        switch (key) {
            case 36020:
                highlight = unarchived.readBoolean();
                break;
            default:
                super.readExtraProperty(key, unarchived);
                break;
        }
    }
}
