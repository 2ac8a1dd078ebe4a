/*
 * Decodes a node's child list with the type-dispatching PicassoModel decoder and can swap a
 * descendant for a new node that has the same viewId.
 */
package com.dianping.picasso.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Unarchived;

/**
 * A node holding child nodes, laid out at their own x/y inside it.
 */
public class GroupModel extends PicassoModel {
    private static final int SUBVIEWS = hash("subviews");


    public PicassoModel[] subviews = new PicassoModel[0];

    @Override
    protected void readExtraProperty(int key, Unarchived unarchived) throws ArchiveException {
        if (key == SUBVIEWS) {
            subviews = unarchived.readArray(PicassoModel.PICASSO_DECODER);
        } else {
            super.readExtraProperty(key, unarchived);
        }
    }

    @Override
    public boolean transformComponent(PicassoModel node) {
        // The search is depth-first in order: each child is checked before its own subtree, and
        // the first match is replaced in place and ends the search. A null or undecoded node, or
        // one with no viewId, never matches.
        if (node == null || node.isNull()) {
            return false;
        }
        for (int i = 0; i < subviews.length; i++) {
            if (node.equalComponentId(subviews[i])) {
                subviews[i] = node;
                return true;
            }
            if (subviews[i] != null && subviews[i].transformComponent(node)) {
                return true;
            }
        }
        return false;
    }
}
