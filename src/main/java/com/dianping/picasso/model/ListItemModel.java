/*
 * Adds a reuseId member to a group node; the list adapter uses it as the view type that picks a
 * recycled cell pool.
 */
package com.dianping.picasso.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Unarchived;

/**
 * A list cell; cells with the same reuseId share recycled views.
 */
public class ListItemModel extends GroupModel {
    private static final int REUSE_ID = hash("reuseId");

    public int reuseId;

    @Override
    protected void readExtraProperty(int key, Unarchived unarchived) throws ArchiveException {
        if (key == REUSE_ID) {
            // The value is truncated from a double; if the member is absent it stays 0.
            reuseId = (int) unarchived.readDouble();
        } else {
            super.readExtraProperty(key, unarchived);
        }
    }
}
