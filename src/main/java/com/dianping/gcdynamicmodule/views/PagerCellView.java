/*
 * Shows a scroll group item as a paged grid inside a cell. Optional Picasso background and mask
 * layers can sit behind and over it, and optional head and tail views can appear in the bounce at
 * either end. bindPagerItem compares the new item with a clone of the last one bound and repaints
 * only the layers whose info changed. It rebuilds the pager only when hasNewViewInfos reports new
 * view infos, and otherwise just posts a relayout. Page changes and bounces are sent through
 * callMethod2 under callback names taken from the config. Item taps go to each view item's click
 * listener with an index, row, section, data and context payload.
 */
package com.dianping.gcdynamicmodule.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.gcdynamicmodule.items.ScrollGroupItem;
import com.dianping.gcdynamicmodule.items.ViewItem;
import com.dianping.gcdynamicmodule.objects.ItemModel;
import com.dianping.picassomodule.R;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;
import com.dianping.picassomodule.widget.scroll.OnItemClickListener;
import com.dianping.picassomodule.widget.scroll.PagerView;
import com.dianping.picassomodule.widget.scroll.ViewProvider;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagerCellView extends PMBaseMarginView {

    public PagerCellView(Context context) {
        this(context, null);
    }

    public PagerCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.pm_picasso_pager_view, this);

        pager = (PagerView) findViewById(R.id.pager);
        bgView = (PMWrapperPicassoView) findViewById(R.id.bg_picasso_view);
        maskView = (PMWrapperPicassoView) findViewById(R.id.mask_picasso_view);
        // Lets children, such as the bounce views and gallery pages, draw outside this view's
        // bounds.
        setClipChildren(false);
    }

    private PagerView pager;
    private PMWrapperPicassoView bgView, maskView;
    /**
     * Clone of the last bound item, compared against on the next bind and used by the page
     * listener to expose sections.
     */
    private ScrollGroupItem currentItem;
    private PMWrapperPicassoView bouncyHeadView, bouncyTailView;

    public void bindPagerItem(ScrollGroupItem item) {

        // All four comparisons read the previous item, so they must run before currentItem is
        // replaced below.
        boolean newViewInfos = hasNewViewInfos(item);
        boolean newMaskView = PMViewUtils.isNewBgMaskView(item.maskItem, currentItem == null ? null : currentItem.maskItem);
        boolean newBgView = PMViewUtils.isNewBgMaskView(item.backgroundItem, currentItem == null ? null : currentItem.backgroundItem);
        boolean newAttachView = PMViewUtils.isNewBgMaskView(item.attachItem, currentItem == null ? null : currentItem.attachItem);

        currentItem = (ScrollGroupItem) item.clone();

        if (item.backgroundItem != null) {
            // Margins and click listeners are refreshed on every bind. The Picasso content is
            // repainted only when its info changed.
            bgView.setMarginByViewInfo(item.backgroundItem.getItemModel().data);
            if (newBgView) {
                PMViewUtils.paintPicassoInput(holoAgent, bgView, item.backgroundItem.getItemModel());
            }
            PMViewUtils.setMaskBgClickListener(bgView, item.backgroundItem);
        }
        if (item.maskItem != null) {
            maskView.setMarginByViewInfo(item.maskItem.getItemModel().data);
            if (newMaskView) {
                PMViewUtils.paintPicassoInput(holoAgent, maskView, item.maskItem.getItemModel());
            }
            PMViewUtils.setMaskBgClickListener(maskView, item.maskItem);
        }
        // The attach item supplies the head view and the overlay item the tail view. Both are
        // recreated only when the attach info is new, and they reach the pager only through the
        // builder below.
        if (item.attachItem != null && newAttachView) {
            bouncyHeadView = new PMWrapperPicassoView(getContext());
            PMViewUtils.paintPicassoInput(holoAgent, bouncyHeadView, item.attachItem.getItemModel());
            bouncyTailView = new PMWrapperPicassoView(getContext());
            PMViewUtils.paintPicassoInput(holoAgent, bouncyTailView, item.overlayItem.getItemModel());
        }

        if (newViewInfos) {
            // Read once here and captured by the page listener, so it stays fixed until the pager
            // is rebuilt.
            final String pageChangedCallBack = item.getConfig().optString("pageChangedCallBack");
            applyItemStyle(item);
            // The vertical margins become the pager's own padding, while the horizontal margins go
            // into the builder's pagerPadding.
            pager.setPadding(0, PMUtils.dip2pxCut(getContext(), item.getTopMargin()), 0, PMUtils.dip2pxCut(getContext(), item.getBottomMargin()));
            pager.setGap(ViewUtils.dip2px(getContext(), item.xGap), ViewUtils.dip2px(getContext(), item.yGap));
            final List<ViewItem> viewItems = item.items;
            // An empty item list hides the whole cell. The listeners below are still installed.
            if (item.items == null || item.items.size() <= 0)
                setVisibility(GONE);
            else {
                setVisibility(VISIBLE);
                // The old builder is replaced, so every page is regenerated from viewItems through
                // the provider.
                pager.setBuilder(new PagerView.Builder()
                        .isLoop(item.loopScroll)
                        .isVertical(item.verticalScroll)
                        .arrangement(item.rowCount, item.colCount)
                        .bouncyView(bouncyHeadView, bouncyTailView)
                        .triggerDistance(ViewUtils.dip2px(getContext(), item.getConfig().optInt("attachTriggerDistance")))
                        .pagerPadding(ViewUtils.dip2px(getContext(), item.getLeftMargin()), 0, ViewUtils.dip2px(getContext(), item.getRightMargin()), 0)
                        .setGallery(item.galleryScroll, ViewUtils.dip2px(getContext(), item.galleryGap))
                        .viewProvider(new ViewProvider() {
                            @Override
                            public int getCount() {
                                return viewItems.size();
                            }

                            @Override
                            public View getView(int position) {
                                ViewItem viewItem = viewItems.get(position);
                                // Each call inflates a new page view with attachToRoot false,
                                // leaving the pager to add it.
                                PMWrapperPicassoView view = (PMWrapperPicassoView) LayoutInflater.from(getContext()).inflate(R.layout.pm_picasso_view_item, pager, false);
                                PMViewUtils.paintPicassoInput(holoAgent, view, viewItem.getItemModel());
                                PMViewUtils.setPicassoViewParentClip(view, pager);
                                return view;
                            }
                        })
                );
            }
            pager.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int i) {
                    // i indexes viewItems directly, so it must be the absolute item index.
                    ViewItem viewItem = viewItems.get(i);
                    ItemModel model = viewItem.getItemModel();
                    JSONObject userData = model.data;
                    JSONObject dataObject = new JSONObject();
                    try {
                        dataObject.put("index", i);
                        dataObject.put("row", PagerCellView.this.row);
                        dataObject.put("section", PagerCellView.this.section);
                        dataObject.put("data", userData.has("data") ? userData.opt("data") : new JSONObject());
                        dataObject.put("context", model.context != null ? model.context : new JSONObject());
                    } catch (JSONException ignored) {
                    }
                    viewItem.getItemModel().clickListener.onItemClick(viewItem, model, dataObject);
                }
            });

            // Sends the callback first, then exposes the page on currentItem as it is when the
            // event fires.
            pager.setOnPageSelectedListener(new PagerView.OnPageSelectedListener() {
                @Override
                public void onPageSelected(int page) {
                    sendPageSelectedCallback(pageChangedCallBack, page);
                    currentItem.exposeSection(page);
                }
            });
            pager.setOnBouncyBackListener(new PagerView.OnBouncyBackListener() {
                @Override
                public void onBouncyBack() {
                    // The config is read when the bounce happens, from the item captured at this
                    // bind.
                    final String attachTriggeredCallBack = item.getConfig().optString("attachTriggeredCallBack");
                    if (!TextUtils.isEmpty(attachTriggeredCallBack))
                        callMethod2(attachTriggeredCallBack, new JSONObject());
                }
            });
            // An interval of 0 means autoplay is not requested.
            if (item.autoLoopInterval != 0) {
                pager.setAutoPlay(true, item.autoLoopInterval);
            }
        } else {
            // Unchanged pages skip the rebuild. Posting defers relayout until after the current
            // message, once layout changes from this bind have been applied.
            post(new Runnable() {
                @Override
                public void run() {
                    pager.relayout();
                }
            });

        }
    }

    /**
     * Sends {current, total}, where total is the pager's page count. An empty callback name sends
     * nothing.
     */
    private void sendPageSelectedCallback(String callBack, int pos) {
        JSONObject data = new JSONObject();
        try {
            data.put("current", pos);
            data.put("total", pager.getPageCount());
        } catch (JSONException ignored) {
        }
        if (!TextUtils.isEmpty(callBack)) {
            callMethod2(callBack, data);
        }
    }

    // The pages are rebuilt only when the view infos or the column count changed
    private boolean hasNewViewInfos(ScrollGroupItem currentItem) {
        // The parameter shadows the field: this.currentItem is the previous item. Missing or empty
        // viewInfos return false, even on the first bind, so no pager is built.
        JSONArray newViewInfos = currentItem.getConfig().optJSONArray("viewInfos");
        if (newViewInfos == null || newViewInfos.length() == 0) return false;
        // With the same column count the arrays are compared. A different count, such as 2 to 3,
        // or no previous item, forces a rebuild.
        if (this.currentItem != null && currentItem.colCount == this.currentItem.colCount) {
            return PMViewUtils.isNewViewInfos(this.currentItem.getConfig().optJSONArray("viewInfos"), newViewInfos);
        }
        return true;
    }
}
