/*
 * Decodes a list node's items, each built by the type-dispatching decoder, and the refreshing flag
 * that ListViewWrapper mirrors onto the spinner.
 */
package com.dianping.picasso.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Unarchived;

/**
 * A vertical list of cells; refreshing shows the pull-down spinner.
 */
public class ListModel extends PicassoModel {
    private static final int ITEMS = hash("items");
    private static final int REFRESHING = hash("refreshing");

    /**
     * Starts empty, so a node without an items member shows zero cells.
     */
    public PicassoModel[] items = new PicassoModel[0];
    public boolean refreshing;

    @Override
    protected void readExtraProperty(int key, Unarchived unarchived) throws ArchiveException {
        if (key == ITEMS) {
            items = unarchived.readArray(PicassoModel.PICASSO_DECODER);
        } else if (key == REFRESHING) {
            refreshing = unarchived.readBoolean();
        } else {
            super.readExtraProperty(key, unarchived);
        }
    }
}
