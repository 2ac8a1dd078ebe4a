/*
 * Hosts one Picasso-rendered grid cell. The constructor inflates the item layout and finds its
 * wrapper view. bindItem paints the cell's model into that view through holoAgent and sets parent
 * clipping on it. When the wrapper does not clip its children, bindItem also turns off clipping on
 * its grandparent.
 */
package com.dianping.gcdynamicmodule.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.gcdynamicmodule.items.GridCellItem;
import com.dianping.picassomodule.R;
import com.dianping.picassomodule.utils.PMViewUtils;

public class PMPicassoItemView extends PMBaseMarginView {

    private PMWrapperPicassoView picassoView;

    public PMPicassoItemView(Context context) {
        this(context, null);
    }

    public PMPicassoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.pm_picasso_view_item, this);

        picassoView = findViewById(R.id.wrapper_picasso_view);
    }

    public void bindItem(GridCellItem item) {
        PMViewUtils.paintPicassoInput(holoAgent, picassoView, item.getItemModel());
        PMViewUtils.setPicassoViewParentClip(picassoView);

        // The cast assumes the wrapper sits two levels below a ViewGroup in the inflated layout.
        // If the wrapper lets its content overflow, that ancestor has to stop clipping as well, or
        // the overflow is still cut off there.
        ViewGroup vg = (ViewGroup) picassoView.getParent().getParent();
        if (!picassoView.isClipChildren()) {
            vg.setClipChildren(false);
            vg.setClipToPadding(false);
        }
    }
}
