/*
 * Manages four optional full-size decoration layers: page background, page mask, recycler
 * background and recycler mask. Each layer pairs a PicassoViewItem with a PMWrapperPicassoView.
 * createViewItems creates an item the first time its key appears in the module info and gathers
 * the items each one reports as changed. refreshViews then inflates any missing view, attaches it
 * to the fragment's page container, binds the item and sets visibility. Call createViewItems
 * before refreshViews so that new items get their views in the same pass.
 */
package com.dianping.gcdynamicmodule.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dianping.gcdynamicmodule.items.PicassoViewItem;
import com.dianping.gcdynamicmodule.protocols.CellItem;
import com.dianping.picassomodule.R;
import com.dianping.picassomodule.fragments.PicassoModulesFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PageDecorationHolder {
    /**
     * Views stay null until refreshViews finds their item; once created, they are kept and reused.
     */
    public PMWrapperPicassoView pageBackgroundView;
    public PMWrapperPicassoView pageMaskView;
    public PMWrapperPicassoView backgroundView;
    public PMWrapperPicassoView maskView;

    /**
     * Items stay null until their key first appears; no code here sets them back to null.
     */
    public PicassoViewItem pageBackgroundItem;
    public PicassoViewItem pageMaskItem;
    public PicassoViewItem backgroundItem;
    public PicassoViewItem maskItem;

    private PicassoModulesFragment fragment;

    /**
     * The fragment supplies the context and page container, and it is handed to every item.
     */
    public PageDecorationHolder(PicassoModulesFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns the items the caller must update. updateViewInfo runs only when an item is created;
     * later info reaches the item through collectChangedItems.
     */
    public List<CellItem> createViewItems(JSONObject moduleInfo) {
        List<CellItem> changedItems = new ArrayList<>();
        // An item is built once; a later call with different info for the same key does not
        // rebuild it.
        if (moduleInfo.has("pageBackgroundViewInfo") && pageBackgroundItem == null) {
            pageBackgroundItem = new PicassoViewItem(fragment);
            pageBackgroundItem.updateViewInfo(moduleInfo.optJSONObject("pageBackgroundViewInfo"));
        }
        if (moduleInfo.has("pageMaskViewInfo") && pageMaskItem == null) {
            pageMaskItem = new PicassoViewItem(fragment);
            pageMaskItem.updateViewInfo(moduleInfo.optJSONObject("pageMaskViewInfo"));
        }
        if (moduleInfo.has("backgroundViewInfo") && backgroundItem == null) {
            backgroundItem = new PicassoViewItem(fragment);
            backgroundItem.updateViewInfo(moduleInfo.optJSONObject("backgroundViewInfo"));
        }
        if (moduleInfo.has("maskViewInfo") && maskItem == null) {
            maskItem = new PicassoViewItem(fragment);
            maskItem.updateViewInfo(moduleInfo.optJSONObject("maskViewInfo"));
        }

        // Every existing item receives the current info, which is null from optJSONObject when its
        // key is absent this time.
        if (pageBackgroundItem != null) {
            changedItems.addAll(pageBackgroundItem.collectChangedItems(moduleInfo.optJSONObject("pageBackgroundViewInfo")));
        }
        if (pageMaskItem != null) {
            changedItems.addAll(pageMaskItem.collectChangedItems(moduleInfo.optJSONObject("pageMaskViewInfo")));
        }
        if (backgroundItem != null) {
            changedItems.addAll(backgroundItem.collectChangedItems(moduleInfo.optJSONObject("backgroundViewInfo")));
        }
        if (maskItem != null) {
            changedItems.addAll(maskItem.collectChangedItems(moduleInfo.optJSONObject("maskViewInfo")));
        }
        // The list order is page background, page mask, background, mask.
        return changedItems;
    }

    public void refreshViews() {
        // Views are created lazily the first time their item exists
        if (pageBackgroundItem != null && pageBackgroundView == null) {
            // The view is inflated with no parent and then given MATCH_PARENT params when it is
            // added to the container.
            pageBackgroundView = (PMWrapperPicassoView) LayoutInflater.from(fragment.getContext()).inflate(R.layout.pm_picasso_dialog, null);
            fragment.getCommonPageContainer().addPageBackgroundView(pageBackgroundView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        if (pageMaskItem != null && pageMaskView == null) {
            pageMaskView = (PMWrapperPicassoView) LayoutInflater.from(fragment.getContext()).inflate(R.layout.pm_picasso_dialog, null);
            fragment.getCommonPageContainer().addPageMaskView(pageMaskView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        if (backgroundItem != null && backgroundView == null) {
            backgroundView = (PMWrapperPicassoView) LayoutInflater.from(fragment.getContext()).inflate(R.layout.pm_picasso_dialog, null);
            // The recycler-level layers also pass the inner Picasso view to the container.
            fragment.getCommonPageContainer().addRecyclerBackgroundView(backgroundView, backgroundView.getPicassoView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        if (maskItem != null && maskView == null) {
            maskView = (PMWrapperPicassoView) LayoutInflater.from(fragment.getContext()).inflate(R.layout.pm_picasso_dialog, null);
            fragment.getCommonPageContainer().addRecyclerMaskView(maskView, maskView.getPicassoView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        // The GONE branch applies when a public item field has been set to null after its view was
        // created.
        if (pageBackgroundView != null) {
            if (pageBackgroundItem == null) {
                pageBackgroundView.setVisibility(View.GONE);
            } else {
                // The item is bound again on every refresh, not only when its view is first
                // created.
                pageBackgroundItem.bindView(pageBackgroundView);
                pageBackgroundView.setVisibility(View.VISIBLE);
            }
        }
        if (pageMaskView != null) {
            if (pageMaskItem == null) {
                pageMaskView.setVisibility(View.GONE);
            } else {
                pageMaskItem.bindView(pageMaskView);
                pageMaskView.setVisibility(View.VISIBLE);
            }
        }
        if (backgroundView != null) {
            if (backgroundItem == null) {
                backgroundView.setVisibility(View.GONE);
            } else {
                backgroundItem.bindView(backgroundView);
                backgroundView.setVisibility(View.VISIBLE);
            }
        }
        if (maskView != null) {
            if (maskItem == null) {
                maskView.setVisibility(View.GONE);
            } else {
                maskItem.bindView(maskView);
                maskView.setVisibility(View.VISIBLE);
            }
        }
    }
}
