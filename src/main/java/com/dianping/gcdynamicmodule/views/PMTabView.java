/*
 * Binds a TabBarItem to a tab strip whose tabs are either plain titles or Picasso-painted cells,
 * plus Picasso background and mask layers. bindTabItem compares the incoming item with tabItem, a
 * clone of the last one. It rebuilds padding, lines, titles, adapter, slide bar and listeners only
 * when isTabItemChanged reports a change; otherwise it copies the current selection onto the
 * incoming item. The adapter, the click listener and repaintTabs share the fields selectedIndex
 * and tabViews. Selection can also be driven from outside by index path, by hot zones or through
 * setSelectedIndex, and layout completion and tab changes are reported through the two listener
 * interfaces.
 */
package com.dianping.gcdynamicmodule.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.gcdynamicmodule.items.TabBarItem;
import com.dianping.gcdynamicmodule.items.ViewItem;
import com.dianping.gcdynamicmodule.objects.ItemModel;
import com.dianping.gcdynamicmodule.objects.SelectableItems;
import com.dianping.gcdynamicmodule.protocols.MethodCaller;
import com.dianping.picassomodule.R;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;
import com.dianping.picassomodule.widget.tab.BaseTabAdapter;
import com.dianping.picassomodule.widget.tab.OnTabClickListener;
import com.dianping.picassomodule.widget.tab.TabTitleInfo;
import com.dianping.picassomodule.widget.tab.TabView;
import com.dianping.shield.entity.HotZoneInfo;
import com.dianping.shield.node.adapter.hotzone.HotZone;
import com.dianping.shield.node.adapter.hotzone.HotZoneType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMTabView extends PMBaseMarginView {

    /**
     * Clone of the last bound item, null before the first bind, which isTabItemChanged treats as a
     * change; the methods after bindTabItem read it and need a bind to have happened first.
     */
    private TabBarItem tabItem;
    protected TabView tabView;
    private PMWrapperPicassoView bgView;
    private PMWrapperPicassoView maskView;
    private OnTabClickListener tabClickListener;
    private OnTabChangedListener tabChangedListener;
    private OnLayoutListener layoutListener;

    /**
     * Index of the tab currently treated as selected. It is reset to 0 on each rebuild with cells,
     * then set by getView for the initial tab, by the adapter's setSelectedIndex and by tab
     * clicks.
     */
    private int selectedIndex;
    // 用于放置每个Tab的视图
    List<PMWrapperPicassoView> tabViews;

    public PMTabView(Context context) {
        this(context, null);
    }

    public PMTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.pm_picasso_tab_view, this);

        tabView = findViewById(R.id.tab);
        bgView = findViewById(R.id.bg_picasso_view);
        maskView = findViewById(R.id.mask_picasso_view);
    }

    public void bindTabItem(TabBarItem item) {
        // These checks read tabItem, so they run before it is replaced by the clone below.
        boolean isBgViewNew = PMViewUtils.isNewBgMaskView(item.backgroundItem, (tabItem == null ? null : tabItem.backgroundItem));
        boolean isMaskViewNew = PMViewUtils.isNewBgMaskView(item.maskItem, (tabItem == null ? null : tabItem.maskItem));
        boolean changed = isTabItemChanged(item);

        tabItem = (TabBarItem) item.clone();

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

        applyItemStyle(item);

        // When nothing changed, nothing below is rebuilt, and the current selectedIndex is written
        // onto the incoming item so that the item carries the selection.
        if (!changed) {
            item.selectIndex = selectedIndex;
        } else {
            tabView.setPadding(0, ViewUtils.dip2px(getContext(), item.getTopMargin()), 0, ViewUtils.dip2px(getContext(), item.getBottomMargin()));
            tabView.setPaddingLeftRight(ViewUtils.dip2px(getContext(), item.getLeftMargin()), ViewUtils.dip2px(getContext(), item.getRightMargin()));

            // 顶部分割线
            final View topLine = findViewById(R.id.top_line);
            // Each divider is shown only when its config flag is true; a null config or a missing
            // key hides it.
            if (item.getConfig() != null && item.getConfig().optBoolean("showTopLine")) {
                topLine.setVisibility(View.VISIBLE);
            } else {
                topLine.setVisibility(View.GONE);
            }
            // 底部分割线
            final View bottomLine = findViewById(R.id.bottom_line);
            if (item.getConfig() != null && item.getConfig().optBoolean("showBottomLine")) {
                bottomLine.setVisibility(View.VISIBLE);
            } else {
                bottomLine.setVisibility(View.GONE);
            }

            // Title settings are pushed only for a non-empty title list; with a null or empty list
            // no titles are set here.
            if (item.tabTitles != null && item.tabTitles.size() != 0) {
                TabTitleInfo tabTitleInfo = new TabTitleInfo();
                tabTitleInfo.setGap(item.xGap);
                tabTitleInfo.setTitles(item.tabTitles);
                tabTitleInfo.setTitleSize(item.textSize, item.selectedTextSize);
                tabTitleInfo.setSlideBarWrapTitle(item.slideBarWrapTitle);
                tabTitleInfo.setTypeFace(item.titleFont.ordinal(), item.selectedTitleFont.ordinal());
                tabTitleInfo.setTabHeight(item.tabHeight);
                tabTitleInfo.setTitleColor(item.titleColor, item.selectedTitleColor);

                tabView.setTabTitles(tabTitleInfo);
            }

            final List<SelectableItems> cellModels = item.cellModels;

            // The adapter is replaced only when there are cell models; tabViews and selectedIndex
            // are reset here so that the new adapter's views fill them again.
            if (cellModels != null && cellModels.size() > 0) {
                tabViews = new ArrayList<PMWrapperPicassoView>();
                selectedIndex = 0;

                tabView.setAdapter(new BaseTabAdapter<SelectableItems>(cellModels) {
                    @Override
                    public View getView(int index) {
                        boolean selected;
                        // Only the tab at initialSelectedIndex is marked selected and recorded in
                        // selectedIndex, while every tab's status is reported through
                        // notifyTabStatus before it is painted. Each view is appended to tabViews,
                        // so list position i holds tab i only when views are requested once per
                        // index, in order.
                        PMWrapperPicassoView view = (PMWrapperPicassoView) LayoutInflater.from(getContext()).inflate(R.layout.pm_picasso_view_item, null);

                        if (item.initialSelectedIndex == index) {
                            getItem(index).setSelected(true);
                            PMTabView.this.selectedIndex = index;
                            selected = true;
                        } else {
                            getItem(index).setSelected(false);
                            selected = false;
                        }

                        PMTabView.this.notifyTabStatus(getItem(index).getCurrentItem().getItemModel(), selected);

                        PMViewUtils.paintPicassoInput(holoAgent, view, getItem(index).getCurrentItem().getItemModel());

                        tabViews.add(view);
                        PMViewUtils.setPicassoViewParentClip(view, tabView);
                        return view;
                    }

                    // Moves the selection from selectedIndex to currentIndex. It deselects and
                    // reports the old cell, selects and reports the new one, repaints both, and
                    // only then updates selectedIndex, because every step before needs the old
                    // value. Moving from 0 to 2 reports selected=false for cell 0 and
                    // selected=true for cell 2, and repaints both views.
                    @Override
                    public void setSelectedIndex(int currentIndex) {
                        // 取消上一次选中的cell的选中态
                        getItem(PMTabView.this.selectedIndex).setSelected(false);
                        notifyTabStatus(getItem(PMTabView.this.selectedIndex).getCurrentItem().getItemModel(), false);

                        // 设置最新选中的cell的选中态
                        getItem(currentIndex).setSelected(true);
                        notifyTabStatus(getItem(currentIndex).getCurrentItem().getItemModel(), true);

                        // 重新绘制上一次选中Item的PCS的视图
                        paintItemAt(PMTabView.this.selectedIndex);
                        // 重新绘制最新选中Item中的PCS的视图
                        paintItemAt(currentIndex);

                        PMTabView.this.selectedIndex = currentIndex;
                        item.selectIndex = currentIndex;
                    }

                    // Looks up the view by tab index in tabViews, so it relies on the list order
                    // matching the tab order.
                    private void paintItemAt(int index) {
                        PMViewUtils.paintPicassoInput(holoAgent, tabViews.get(index), getItem(index).getCurrentItem().getItemModel());
                    }
                }, ViewUtils.dip2px(getContext(), item.xGap));
            }

            tabView.setTextSize(item.textSize);
            tabView.setTextColor(item.titleColor, item.selectedTitleColor);
            tabView.setTabSize(ViewUtils.dip2px(getContext(), item.tabWidth), ViewUtils.dip2px(getContext(), item.tabHeight));

            if (item.selectIndex != -1) {
                // 如果已经点击了某个Tab, Tab的重排时会使用其最后一次点击的
                tabView.setInitialSelectedIndex(item.selectIndex);
            } else {
                tabView.setInitialSelectedIndex(item.initialSelectedIndex);
            }

            // The gradient is built only when the config has slideBarGradientColor; otherwise null
            // is passed along with the solid slideBarColor, and slideBarIsRounded defaults to
            // false when absent.
            GradientDrawable gradientDrawable = item.getConfig().has("slideBarGradientColor") ? PMUtils.createGradientDrawable(item.getConfig().optJSONObject("slideBarGradientColor")) : null;
            tabView.setSlideBarStyle(item.slideBarColor, item.slideBarWidth, item.slideBarHeight, gradientDrawable, item.getConfig().optBoolean("slideBarIsRounded"));

            tabView.setOnTabClickListener(new OnTabClickListener() {
                @Override
                public void onTabClick(int index, View content) {
                    // Updated first, before the item, hover and external callbacks below run.
                    selectedIndex = index;

                    // 点击Tab时的handle逻辑
                    if (cellModels != null && cellModels.size() > 0) {
                        ViewItem viewItem = cellModels.get(index).getCurrentItem();
                        ItemModel itemModel = viewItem.getItemModel();
                        JSONObject data = itemModel.data;
                        // A cell tab sends the same payload to the cell's click listener and to
                        // the hover item's listener: index, row, section, the nested "data" value
                        // or an empty object, and the context or an empty object.
                        JSONObject params = new JSONObject();
                        try {
                            params.put("index", index);
                            params.put("row", row);
                            params.put("section", section);
                            params.put("data", data.has("data") ? data.opt("data") : new JSONObject());
                            params.put("context", itemModel.context != null ? itemModel.context : new JSONObject());
                        } catch (JSONException e) {
                        }
                        viewItem.getItemModel().clickListener.onItemClick(viewItem, itemModel, params);
                        final ViewItem hoverItem = item.hoverItem;
                        hoverItem.getItemModel().clickListener.onItemClick(hoverItem, hoverItem.getItemModel(), params);

                        // When the clicked cell's data has anchorIndexPath, its section and row go
                        // to the tab-changed listener, with 0 for a missing key;
                        // {"section":3,"row":1} gives onIndexChanged(3, 1).
                        JSONObject anchorIndexPath = data.optJSONObject("anchorIndexPath");
                        if (anchorIndexPath != null && tabChangedListener != null) {
                            tabChangedListener.onIndexChanged(anchorIndexPath.optInt("section"), anchorIndexPath.optInt("row"));
                        }
                    } else if (item.tabTitles != null && item.tabTitles.size() != 0) {
                        final ViewItem hoverItem = item.hoverItem;
                        JSONObject params = new JSONObject();
                        try {
                            params.put("index", index);
                            params.put("row", row);
                            params.put("section", section);
                        } catch (JSONException e) {
                        }
                        hoverItem.getItemModel().clickListener.onItemClick(hoverItem, hoverItem.getItemModel(), params);
                    }

                    // The external listener from setOnTabClickListener runs last, after the
                    // internal handling.
                    if (tabClickListener != null) {
                        tabClickListener.onTabClick(index, content);
                    }
                }
            });

            tabView.setOnScrollItemChangedListener(new TabView.OnScrollItemExposeListener() {
                @Override
                public void onItemChanged(int index) {
                    item.exposeItem(index);
                }
            });

            // First-screen exposures are recorded in exposedIndexes and may clear the tab view's
            // exposed set through resetExposureIfNeeded; scroll-driven changes only call
            // exposeItem.
            tabView.setFirstScreenItemExposeListener(new TabView.OnFirstScreenItemExposeListener() {
                @Override
                public void onItemChanged(int index) {
                    item.exposedIndexes.add(index);
                    resetExposureIfNeeded(item);
                }
            });

            // The flag is cleared on every rebuild; resetExposureIfNeeded acts only while it is
            // true.
            item.exposeReady = false;

            resetExposureIfNeeded(item);
        }
    }

    /**
     * Sends {"selected": isSelected} to the method named by the model's
     * tabSelectedStatusChangedCallback; nothing is sent when that name is empty or missing, or
     * when holoAgent isn't a MethodCaller.
     */
    public void notifyTabStatus(ItemModel itemModel, boolean isSelected) {
        JSONObject params = new JSONObject();
        try {
            params.put("selected", isSelected);
        } catch (JSONException e) {
        }
        String callback = itemModel.data.optString("tabSelectedStatusChangedCallback");
        if (!TextUtils.isEmpty(callback) && holoAgent instanceof MethodCaller) {
            ((MethodCaller) holoAgent).callMethod(callback, params);
        }
    }

    /**
     * Repaints every tab view from the current item of the cell model at the same index in
     * tabItem, so tabViews must already be built and must line up with tabItem.cellModels.
     */
    public void repaintTabs() {
        for (int i = 0; i < tabViews.size(); ++i) {
            final PMWrapperPicassoView view = tabViews.get(i);
            PMViewUtils.paintPicassoInput(holoAgent, view, tabItem.cellModels.get(i).getCurrentItem().getItemModel());
        }
    }

    /**
     * The tab view's exposed set and the flag are cleared together, so one ready state leads to at
     * most one reset.
     */
    private void resetExposureIfNeeded(TabBarItem item) {
        if (item.exposeReady) {
            tabView.resetExposedSet();
            item.exposeReady = false;
        }
    }

    /**
     * Returns true on the first bind, or when the incoming item sets a selectIndex other than -1
     * that differs from the stored one, changes cellWidth, or differs in tabTitles by presence,
     * size or any title under equals. For titles ["A","B"] against ["A","C"] the loop stops at
     * index 1 and returns true. viewInfos count as changed when only one side exists, when the
     * lengths differ, or when any element's "data" string differs; other keys of the elements are
     * not compared.
     */
    private boolean isTabItemChanged(TabBarItem item) {
        boolean isNewData = tabItem == null;
        if (isNewData == false) {
            if (item.selectIndex != -1 && item.selectIndex != tabItem.selectIndex) {
                return true;
            } else if (tabItem.cellWidth != item.cellWidth) {
                return true;
            } else {
                JSONArray oldViewInfos = tabItem.getConfig().optJSONArray("viewInfos");
                JSONArray newViewInfos = item.getConfig().optJSONArray("viewInfos");

                if ((tabItem.tabTitles != null && item.tabTitles == null) || (tabItem.tabTitles == null && item.tabTitles != null)) {
                    return true;
                } else if (tabItem.tabTitles != null && item.tabTitles != null) {
                    if (tabItem.tabTitles.size() != item.tabTitles.size()) {
                        return true;
                    }

                    for (int i = 0; i < tabItem.tabTitles.size(); i++) {
                        if (!tabItem.tabTitles.get(i).equals(item.tabTitles.get(i))) {
                            return true;
                        }
                    }
                }

                if ((oldViewInfos != null && newViewInfos == null) || (oldViewInfos == null && newViewInfos != null)) {
                    isNewData = true;
                } else if (oldViewInfos != null && newViewInfos != null) {
                    if (oldViewInfos.length() != newViewInfos.length()) {
                        isNewData = true;
                    } else {
                        // An element that isn't a JSONObject throws on the cast; the exception is
                        // swallowed, the remaining elements go unchecked, and the result stays as
                        // computed so far.
                        try {
                            for (int i = 0; i < newViewInfos.length(); ++i) {
                                JSONObject oldItem = (JSONObject) oldViewInfos.get(i);
                                JSONObject newItem = (JSONObject) newViewInfos.get(i);

                                if (!oldItem.optString("data").equals(newItem.optString("data"))) {
                                    return true;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        return isNewData;
    }

    /**
     * 根据gc传回来的index,通过在HashMap中的映射和偏移量获取index
     *
     * @param section      分组的索引
     * @param row          cell的索引
     * @param hasGroupRows 为true且index大于0时选中前一个tab
     */
    public void selectTabByIndexPath(int section, int row, boolean hasGroupRows) {
        if (tabItem.identifierIndexes != null) {
            // The key joins section and row as decimal text with no separator, so section 2, row 3
            // looks up "23"; an unknown key leaves the selection as it is.
            String key = "" + section + row;
            if (tabItem.identifierIndexes.containsKey(key)) {
                // map只有sectionRow,所以要计算出是在第几个tab
                int index = tabItem.identifierIndexes.get(key);
                if (hasGroupRows && index > 0) {
                    index--;
                }
                tabView.setSelectedIndex(index);
            }
        }
    }

    // ------------hotZone-------------------

    /**
     * 根据hotZone选中对应的tab
     *
     * @param hotZones 当前的hotZone列表
     */
    public void selectTabForHotZone(ArrayList<HotZone> hotZones) {
        // Only the first hot zone whose type is neither US_US nor BE_BE is used; the loop breaks
        // after it whether or not the selection changed.
        if (tabItem.identifierIndexes != null) {
            // 取第一个类型不是US_US和BE_BE的hotZone
            for (HotZone hotZone : hotZones) {
                if (hotZone.type != HotZoneType.US_US && hotZone.type != HotZoneType.BE_BE) {
                    // The hot zone's cell is matched against tabItem.cellInfos, and the tab view
                    // is asked to select only when the result differs from selectedIndex.
                    int index = findTargetCellIndex(getTargetCells(), hotZone.cellInfo);
                    if (index != selectedIndex) {
                        tabView.setSelectedIndex(index);
                        com.dianping.util.Logger.debug("tab", "--------------" + "index" + index + "section" + hotZone.cellInfo.section + "row" + hotZone.cellInfo.row + "Location" + hotZone.type);
                        // The debug line also shows the next hot zone, clamped to the last one in
                        // the list.
                        HotZone hotZone1 = hotZones.get(Math.min(hotZones.indexOf(hotZone) + 1, hotZones.size() - 1));
                        com.dianping.util.Logger.debug("tab", "--------------" + "后" + "index" + index + "section" + hotZone1.cellInfo.section + "row" + hotZone1.cellInfo.row + "Location" + hotZone1.type + "currentSelected" + selectedIndex);
                    }
                    break;
                }
            }
        }
    }

    private int findTargetCellIndex(ArrayList<HotZoneInfo> targetCells, HotZoneInfo hotZoneInfo) {
        if (targetCells.size() != 0) {
            // Tab i covers the cells from its anchor up to the next tab's anchor, compared by
            // section and then row; the last tab covers everything after its anchor.
            for (int i = 0; i < targetCells.size(); i++) {
                HotZoneInfo begin = targetCells.get(i);
                HotZoneInfo end = i + 1 < targetCells.size() ? targetCells.get(i + 1) : null;
                // With anchors (0,0), (2,0) and (2,5), a cell at section 2, row 3 is not before
                // (2,0) and so fails tab 0, but matches tab 1 because it lies from (2,0) up to
                // (2,5); a cell before (0,0) matches no tab and yields -1.
                boolean afterBegin = hotZoneInfo.section > begin.section || (hotZoneInfo.section == begin.section && hotZoneInfo.row >= begin.row);
                boolean beforeEnd = end == null || hotZoneInfo.section < end.section || (hotZoneInfo.section == end.section && hotZoneInfo.row < end.row);
                if (afterBegin && beforeEnd) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * 设置可见Index
     */
    public void setTabItemsVisibility(List<Integer> indexes) {
        // A null or empty list hides this whole view instead of being passed to the tab view.
        if (indexes != null && indexes.size() != 0) {
            tabView.setTabVisibility(indexes);
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        tabView.setSelectedIndex(selectedIndex);
    }

    public ArrayList<HotZoneInfo> getTargetCells() {
        return tabItem.cellInfos;
    }

    // --- OnLayoutListener ---
    public interface OnLayoutListener {
        public void onLayoutDone();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The listener fires after every layout pass in which the view has a non-zero height, not
        // only after the first one.
        if (getHeight() > 0) {
            if (layoutListener != null) {
                layoutListener.onLayoutDone();
            }
        }
    }

    public int getHoverTabOffset() {
        // The view's height in pixels plus the stored hoverOffset converted with dip2px; it needs
        // a bound tabItem.
        return getHeight() + ViewUtils.dip2px(getContext(), tabItem.hoverOffset);
    }

    public boolean getHoverTabAutoOffset() {
        return tabItem.autoOffset;
    }

    public void setOnLayoutListener(OnLayoutListener listener) {
        this.layoutListener = listener;
    }

    public interface OnTabChangedListener {
        public void onIndexChanged(int section, int row);
    }

    // --- OnTabChangedListener / OnTabClickListener ---
    public void setOnTabChangedListener(OnTabChangedListener listener) {
        this.tabChangedListener = listener;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }
}
