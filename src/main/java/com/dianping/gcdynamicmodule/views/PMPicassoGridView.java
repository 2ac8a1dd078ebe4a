/*
 * Renders a GridItem as a grid of Picasso views with optional background and mask Picasso views.
 * bindItem checks the new item against a clone kept from the previous bind. The background and
 * mask are repainted only when they changed. The grid's adapter, style and click handling are
 * rebuilt only when the viewInfos list is non-empty and new. A click reports index, row, section,
 * data and context to the tapped item's click listener.
 */
package com.dianping.gcdynamicmodule.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.dianping.gcdynamicmodule.items.GridItem;
import com.dianping.gcdynamicmodule.items.ViewItem;
import com.dianping.gcdynamicmodule.objects.ItemModel;
import com.dianping.picassomodule.R;
import com.dianping.picassomodule.utils.PMViewUtils;
import com.dianping.picassomodule.widget.cssgrid.GridAdapter;
import com.dianping.picassomodule.widget.cssgrid.SuperGridView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMPicassoGridView extends PMBaseMarginView {

    private SuperGridView gridView;
    /**
     * Copy of the last bound GridItem. It is null until the first bind, which hasNewViewInfos
     * treats as needing a full build.
     */
    private GridItem item;
    private PMWrapperPicassoView bgPicassoView;
    private PMWrapperPicassoView maskPicassoView;

    public PMPicassoGridView(Context context) {
        this(context, null);
    }

    public PMPicassoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.pm_picasso_grid_view, this);
        gridView = (SuperGridView) findViewById(R.id.grid);
        bgPicassoView = (PMWrapperPicassoView) findViewById(R.id.bg_picasso_view);
        maskPicassoView = (PMWrapperPicassoView) findViewById(R.id.mask_picasso_view);
    }

    public void bindItem(GridItem gridItem) {
        //是否设置viewInfos
        boolean setViewInfos = hasNewViewInfos(gridItem);
        //是新的mask view
        boolean newMaskBackgroundView = PMViewUtils.isNewBgMaskView(gridItem.maskView, item == null ? null : item.maskView);
        //是新的背景
        boolean newBackgroundView = PMViewUtils.isNewBgMaskView(gridItem.backgroundView, item == null ? null : item.backgroundView);

        // The change flags above compare against this field, so they must be computed before it is
        // replaced with a copy of the new item.
        item = (GridItem) gridItem.clone();

        //背景视图
        if (gridItem.backgroundView != null) {
            // Margins and the click listener are reapplied on every bind, but the Picasso content
            // is repainted only when the background changed.
            bgPicassoView.setMarginByViewInfo(gridItem.backgroundView.getItemModel().data);
            if (newBackgroundView) {
                PMViewUtils.paintPicassoInput(holoAgent, bgPicassoView, gridItem.backgroundView.getItemModel());
            }
            //setMaskBgClickListener
            PMViewUtils.setMaskBgClickListener(bgPicassoView, gridItem.backgroundView);
        }
        //遮罩视图
        if (gridItem.maskView != null) {
            // Same rule as the background: margins and listener every time, repaint only on
            // change.
            maskPicassoView.setMarginByViewInfo(gridItem.maskView.getItemModel().data);
            //mask view更新
            if (newMaskBackgroundView) {
                PMViewUtils.paintPicassoInput(holoAgent, maskPicassoView, gridItem.maskView.getItemModel());
            }

            //setMaskBgClickListener
            PMViewUtils.setMaskBgClickListener(maskPicassoView, gridItem.maskView);
        }


        // When viewInfos is empty or unchanged this block is skipped. The grid then keeps the
        // adapter, style and click handler from an earlier bind.
        if (setViewInfos) {
            //绑定背景色
            applyItemStyle(gridItem);

            gridView.setGridDrawInfo(gridItem.gridDrawInfo);

            // The adapter and the click listener both index into this one list, so grid cell i
            // always maps to views.get(i).
            final List<ViewItem> views = gridItem.views;
            gridView.setAdapter(new GridAdapter<ViewItem>(views) {

                @Override
                public View getView(int index) {
                    // Each call inflates a fresh view. It gets the grid-wide selectionStyle and
                    // padding from the item's own gridItemInfo, and is painted with that item's
                    // model.
                    ViewItem item = views.get(index);
                    //convert to PicassoView
                    PMWrapperPicassoView view = (PMWrapperPicassoView) LayoutInflater.from(PMPicassoGridView.this.getContext()).inflate(R.layout.pm_picasso_view_item, gridView, false);
                    if (1 == gridItem.selectionStyle) {
                        view.setBackground(PMPicassoGridView.this.getContext().getResources().getDrawable(R.drawable.pm_table_view_item));
                    }
                    //设置item默认内边距
                    view.setMarginByGridItemInfo(item.getConfig().optJSONObject("gridItemInfo"));
                    PMViewUtils.paintPicassoInput(holoAgent, view, item.getItemModel());
                    PMViewUtils.setPicassoViewParentClip(view, gridView);
                    return view;
                }
            });

            //为每个item设置点击事件
            gridView.setOnItemClickListener(new SuperGridView.OnItemClickListener() {
                @Override
                public void onItemClick(int index, View view) {
                    ViewItem item = views.get(index);
                    ItemModel model = item.getItemModel();
                    JSONObject data = model.data;
                    JSONObject params = new JSONObject();
                    try {
                        // "index" is the tapped cell. "row" and "section" are the whole grid's
                        // position from setPosition, read at click time.
                        params.put("index", index);
                        params.put("row", PMPicassoGridView.this.row);
                        params.put("section", PMPicassoGridView.this.section);
                        params.put("data", data.has("data") ? data.opt("data") : new JSONObject());
                        params.put("context", model.context != null ? model.context : new JSONObject());
                    } catch (JSONException e) {
                    }

                    // The tapped item's model must have a clickListener set.
                    item.getItemModel().clickListener.onItemClick(item, model, params);
                }
            });

        }

    }

    /**
     * 是否是新的 viewInfos, 用于 gridView 是否更新
     *
     * @param gridItem
     * @return
     */
    private boolean hasNewViewInfos(GridItem gridItem) {
        // Missing or empty viewInfos returns false, so such an item never replaces the current
        // grid. The first non-empty bind returns true. Later binds defer to
        // PMViewUtils.isNewViewInfos against the stored copy.
        JSONArray newViewInfos = gridItem.getConfig().optJSONArray("viewInfos");
        //newViewInfos为空返回false
        if (newViewInfos == null || newViewInfos.length() == 0) {
            return false;
        }

        //如果item为空,为初始绑定, 需要重新
        if (item == null) {
            return true;
        }

        return PMViewUtils.isNewViewInfos(item.getConfig().optJSONArray("viewInfos"), newViewInfos);
    }

}
