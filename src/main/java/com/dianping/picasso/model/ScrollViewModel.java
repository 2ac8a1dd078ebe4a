/*
 * Adds two optional scroll offsets to a group model. readExtraProperty claims their keys and
 * passes every other key to the superclass. switchModel swaps in a ScrollViewParams built from
 * this model.
 */
package com.dianping.picasso.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.params.ScrollViewParams;

/**
 * A scrolling group; a content offset, when given, scrolls it to that point (dp).
 */
public class ScrollViewModel extends GroupModel {
    /**
     * Each key is compared against a hash of the property name that it stands for.
     */
    private static final int CONTENT_OFFSET_X = hash("contentOffsetX");
    private static final int CONTENT_OFFSET_Y = hash("contentOffsetY");

    /**
     * Boxed so an offset the data never sends stays null and can be told apart from an offset of
     * zero.
     */
    public Double contentOffsetX;
    public Double contentOffsetY;

    @Override
    protected void readExtraProperty(int key, Unarchived unarchived) throws ArchiveException {
        if (key == CONTENT_OFFSET_X) {
            contentOffsetX = unarchived.readDouble();
        } else if (key == CONTENT_OFFSET_Y) {
            contentOffsetY = unarchived.readDouble();
        } else {
            super.readExtraProperty(key, unarchived);
        }
    }

    @Override
    public void switchModel() {
        viewParams = new ScrollViewParams();
        viewParams.switchModel(this);
    }
}
