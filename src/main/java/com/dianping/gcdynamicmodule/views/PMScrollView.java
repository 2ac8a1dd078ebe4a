/*
 * Binds a ScrollSectionItem to a scroll container with Picasso-painted background, mask, header
 * and footer layers, and rebuilds the scroll content only when the item's viewInfos differ from
 * those of the previous bind. bindItem compares the incoming item with lastItem, a clone of the
 * last bound item, to decide which layers to repaint. It stores the new clone before doing any of
 * that work. Cell clicks, footer attach triggers and exposure events are sent back to the bound
 * item's models and to the agent through notifyAttachStatus and callMethod2.
 */
package com.dianping.gcdynamicmodule.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.gcdynamicmodule.items.ScrollSectionItem;
import com.dianping.gcdynamicmodule.items.ViewItem;
import com.dianping.gcdynamicmodule.objects.ItemModel;
import com.dianping.gcdynamicmodule.protocols.MethodCaller;
import com.dianping.picassomodule.R;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;
import com.dianping.picassomodule.widget.scroll.OnItemClickListener;
import com.dianping.picassomodule.widget.scroll.ScrollView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMScrollView extends PMBaseMarginView {

    private ScrollView scrollView;
    private PMWrapperPicassoView bgView;
    private PMWrapperPicassoView maskView;
    private PMWrapperPicassoView headerView;
    private PMWrapperPicassoView footerView;

    /**
     * Clone of the item from the previous bindItem call, null until the first bind; every change
     * check in bindItem reads it before bindItem replaces it.
     */
    private ScrollSectionItem lastItem;

    public PMScrollView(Context context) {
        this(context, null);
    }

    public PMScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.pm_picasso_scroll_view, this);
        scrollView = findViewById(R.id.scroll);
        // The scroll container is kept from taking focus; the background and mask views are looked
        // up from the same inflated layout.
        scrollView.setFocusable(false);
        bgView = findViewById(R.id.bg_picasso_view);
        maskView = findViewById(R.id.mask_picasso_view);
    }

    public void bindItem(final ScrollSectionItem item) {
        // All four change checks must run before lastItem is overwritten on the next statement,
        // because each one compares against the previous bind.
        boolean isViewInfosChanged = isViewInfosChanged(item);
        final boolean isMaskViewNew = PMViewUtils.isNewBgMaskView(item.maskItem, (lastItem == null ? null : lastItem.maskItem));
        final boolean isBgViewNew = PMViewUtils.isNewBgMaskView(item.backgroundItem, (lastItem == null ? null : lastItem.backgroundItem));
        final boolean isAttachItemNew = PMViewUtils.isNewBgMaskView(item.attachItem, (lastItem == null ? null : lastItem.attachItem));

        // Stored as a clone and taken only after the checks above; the listeners set further down
        // still capture the original item passed in.
        lastItem = (ScrollSectionItem) item.clone();

        // Margins and the click listener are applied again on every bind; only the Picasso repaint
        // is skipped when the background is unchanged.
        if (item.backgroundItem != null) {
            bgView.setMarginByViewInfo(item.backgroundItem.getItemModel().data);
            if (isBgViewNew) {
                PMViewUtils.paintPicassoInput(holoAgent, bgView, item.backgroundItem.getItemModel());
            }
            PMViewUtils.setMaskBgClickListener(bgView, item.backgroundItem);
        }
        if (item.maskItem != null) {
            maskView.setMarginByViewInfo(item.maskItem.getItemModel().data);
            if (isMaskViewNew) {
                PMViewUtils.paintPicassoInput(holoAgent, maskView, item.maskItem.getItemModel());
            }
            PMViewUtils.setMaskBgClickListener(maskView, item.maskItem);
        }

        // Header and footer are recreated only when the attach item differs from the previous one,
        // and cleared when there is no attach item.
        // The header is painted from attachItem and reported as collapsed. The footer is painted
        // from pinnedItem. They reach the ScrollView only through setAdapter, so they appear only
        // when viewInfos also changed.
        if (item.attachItem != null && isAttachItemNew) {
            headerView = new PMWrapperPicassoView(getContext());
            PMViewUtils.paintPicassoInput(holoAgent, headerView, item.attachItem.getItemModel());
            notifyAttachStatus(item.attachItem.getItemModel(), false);

            footerView = new PMWrapperPicassoView(getContext());
            PMViewUtils.paintPicassoInput(holoAgent, footerView, item.pinnedItem.getItemModel());
        } else if (item.attachItem == null) {
            headerView = null;
            footerView = null;
        }

        // Style, padding, adapter and every listener in this block are refreshed only when
        // isViewInfosChanged returned true; otherwise the scroll view keeps the setup from an
        // earlier bind.
        if (isViewInfosChanged) {
            final List<ViewItem> cellItems = item.cellItems;

            applyItemStyle(item);

            // Top and bottom margins are converted with dip2pxCut into plain padding, while the
            // left and right margins go through dip2px into the container's own
            // setPaddingLeftRight.
            scrollView.setPadding(0, PMUtils.dip2pxCut(getContext(), item.getTopMargin()), 0, PMUtils.dip2pxCut(getContext(), item.getBottomMargin()));
            scrollView.setPaddingLeftRight(ViewUtils.dip2px(getContext(), item.getLeftMargin()), ViewUtils.dip2px(getContext(), item.getRightMargin()));
            scrollView.setGap(ViewUtils.dip2px(getContext(), item.xGap));

            // With null cellItems no adapter is set and the earlier one stays. The earlier click
            // listener is kept as well.
            if (item.cellItems != null) {
                scrollView.setAdapter(new ScrollView.ScrollAdapter() {
                    @Override
                    public int getCount() {
                        return cellItems.size();
                    }

                    @Override
                    public View getView(int index) {
                        // Each cell view is inflated fresh and painted from its ViewItem's model
                        // whenever the scroll view asks for that index.
                        ViewItem viewItem = cellItems.get(index);
                        PMWrapperPicassoView view = (PMWrapperPicassoView) LayoutInflater.from(getContext()).inflate(R.layout.pm_picasso_view_item, scrollView, false);

                        PMViewUtils.paintPicassoInput(holoAgent, view, viewItem.getItemModel());
                        PMViewUtils.setPicassoViewParentClip(view, scrollView);

                        return view;
                    }
                }, headerView, footerView);
            }

            // The click payload carries the position, this view's row and section, the cell's
            // nested "data" value (an empty object when the key is absent) and its context (an
            // empty object when null); tapping the third cell sends index 2. A JSONException is
            // ignored, so the payload keeps whatever keys were put before it.
            if (cellItems != null) scrollView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    ViewItem viewItem = cellItems.get(position);
                    ItemModel itemModel = viewItem.getItemModel();
                    JSONObject data = itemModel.data;
                    JSONObject params = new JSONObject();
                    try {
                        params.put("index", position);
                        params.put("row", row);
                        params.put("section", section);
                        params.put("data", data.has("data") ? data.opt("data") : new JSONObject());
                        params.put("context", itemModel.context != null ? itemModel.context : new JSONObject());
                    } catch (JSONException e) {
                    }
                    viewItem.getItemModel().clickListener.onItemClick(viewItem, itemModel, params);
                }
            });

            // Set only when the config has the key, with the value converted from dp; without it
            // the scroll view keeps its previous distance.
            if (item.getConfig().has("attachTriggerDistance")) {
                scrollView.setAttachTriggerDistance(ViewUtils.dip2px(getContext(), item.getConfig().optInt("attachTriggerDistance")));
            }

            // When the footer attach action fires, the optional attachTriggeredCallBack method is
            // called with an empty object, then the header's attach status is reported as
            // expanded, the counterpart of the collapsed report sent when the header is painted.
            scrollView.setOnFooterActionListener(new ScrollView.OnFooterActionListener() {
                @Override
                public void footerAction() {
                    String callback = item.getConfig().optString("attachTriggeredCallBack");
                    if (!TextUtils.isEmpty(callback)) {
                        callMethod2(callback, new JSONObject());
                    }
                    if (item.attachItem != null) {
                        notifyAttachStatus(item.attachItem.getItemModel(), true);
                    }
                }
            });

            scrollView.setOnItemExposedListener(new ScrollView.OnItemExposedListener() {
                @Override
                public void onItemExposed(int index) {
                    item.exposeItemAt(index);
                }
            });

            // First-screen exposures are also recorded in exposeIndexes before the item is
            // exposed; scroll exposures above only call exposeItemAt.
            scrollView.setOnFirstScreenItemExposedListener(new ScrollView.OnFirstScreenItemExposedListener() {
                @Override
                public void onFirstScreenItemExposed(int index) {
                    item.exposeIndexes.add(index);
                    item.exposeItemAt(index);
                }
            });
        }
    }

    /**
     * Builds {"selected": expand} and passes it to the method named by the model's
     * attachStatusChangedCallback; nothing is sent when that name is empty or missing, or when
     * holoAgent isn't a MethodCaller.
     */
    public void notifyAttachStatus(ItemModel itemModel, boolean expand) {
        JSONObject params = new JSONObject();
        try {
            params.put("selected", expand);
        } catch (JSONException e) {
        }
        String callback = itemModel.data.optString("attachStatusChangedCallback");
        if (!TextUtils.isEmpty(callback) && holoAgent instanceof MethodCaller) {
            ((MethodCaller) holoAgent).callMethod(callback, params);
        }
    }

    /**
     * Missing or empty viewInfos count as unchanged, so none of the rebuild block runs. Otherwise
     * the first bind, or a different colCount, counts as changed without any comparison; only when
     * colCount matches does isNewViewInfos compare against lastItem's viewInfos.
     */
    private boolean isViewInfosChanged(ScrollSectionItem item) {
        JSONArray viewInfos = item.getConfig().optJSONArray("viewInfos");

        // 如果配置项发生了变化，就更新
        boolean changed = viewInfos != null && viewInfos.length() != 0;
        if (changed && lastItem != null && item.colCount == lastItem.colCount) {
            changed = PMViewUtils.isNewViewInfos(lastItem.getConfig().optJSONArray("viewInfos"), viewInfos);
        }
        return changed;
    }
}
