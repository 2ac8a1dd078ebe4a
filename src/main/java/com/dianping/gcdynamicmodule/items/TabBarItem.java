/*
 * Holds a tab bar item. parseConfig reads titles, text styles, tab height, slide bar sizes,
 * selection and hover settings from config and derives each tab's width. It also rebuilds hot
 * zones for the anchored entries. parseItems calls setData, then diffs the background and mask
 * views and builds one SelectableItems per viewInfos entry, reusing cached ones by identifier.
 * Exposure waits for a position: setPosition records section and row and replays every index in
 * exposedIndexes through exposeItem.
 */
package com.dianping.gcdynamicmodule.items;

import android.text.TextUtils;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.gcdynamicmodule.objects.ItemModel;
import com.dianping.gcdynamicmodule.objects.SelectableItems;
import com.dianping.gcdynamicmodule.objects.ViewState;
import com.dianping.gcdynamicmodule.protocols.CellItem;
import com.dianping.picassomodule.utils.PMConstant;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabBarItem extends BaseItem implements Cloneable {
    public List<String> tabTitles;//按钮文案
    public int textSize;
    public int selectedTextSize;
    public boolean slideBarWrapTitle;
    public PMConstant.FontStyle titleFont;//按钮字体样式
    public PMConstant.FontStyle selectedTitleFont;
    public String titleColor;//按钮字体颜色
    public String selectedTitleColor;//选中按钮字体颜色
    public int tabHeight;//按钮高度
    public int initialSelectedIndex;//初始选择位置
    public int selectIndex;//点击后选择位置
    public int tabWidth;//按钮宽度
    public boolean enableHover;//是否可以顶部悬停
    public boolean autoOffset;
    public int hoverOffset;//悬停高度
    public int xGap;//间隔宽度
    public ViewItem hoverItem;//悬停元素
    public String slideBarColor;//滑动条颜色
    public int slideBarWidth;//滑动条宽度
    public int slideBarHeight;//滑动条高度
    public ViewItem backgroundItem;
    public ViewItem maskItem;
    /**
     * Width of each tab in dp: tabWidth when given, otherwise derived from the recycler width; new
     * SelectableItems get it as their section index.
     */
    public int cellWidth;

    public Set<Integer> exposedIndexes;//曝光过的 Item index 集合
    /**
     * One hot zone per viewInfos entry that has an anchorIndexPath, rebuilt by initCellInfos.
     */
    public ArrayList<com.dianping.shield.entity.HotZoneInfo> cellInfos;

    /**
     * One SelectableItems per viewInfos object, in order; exposeItem picks from it by tab index.
     */
    public ArrayList<SelectableItems> cellModels;
    /**
     * Keyed by identifier and never cleared in this class, so an entry built once is reused on
     * later parses.
     */
    HashMap<String, SelectableItems> cellCache;// Items 缓存
    /**
     * Maps section and row, joined as text, to the entry's position in viewInfos.
     */
    public HashMap<String, Integer> identifierIndexes;

    private int sectionIndex;// Item section index
    private int rowIndex;// Item row index
    /**
     * Set to true by setPosition.
     */
    public boolean exposeReady;// 判断是否可以曝光 Item

    public TabBarItem(HoloAgent agent) {
        super(agent);
        this.state = new ViewState();
        this.cellModels = new ArrayList<>();
        this.tabTitles = new ArrayList<>();
        this.cellCache = new HashMap<>();
        this.identifierIndexes = new HashMap<>();
        // Built from config as it is at construction; parseConfig later points its model data at
        // the current config.
        this.hoverItem = new ViewItem(this.config);
        this.cellInfos = new ArrayList<>();
        this.exposedIndexes = new HashSet<>();
        this.exposeReady = false;
    }

    @Override
    public void parseConfig() {
        //解析 tabTitles
        this.tabTitles = PMUtils.changeJsonArrayToList(this.config.optJSONArray("buttonTitles"));
        if (this.config.has("tabConfigs")) {
            // When tabConfigs is present its titles replace buttonTitles entirely.
            tabTitles = PMUtils.getTabConfigsTitle(this.config);
        }

        //解析文字的其他属性
        this.textSize = this.config.optInt("textSize");
        this.selectedTextSize = this.config.optInt("selectedTextSize");
        this.slideBarWrapTitle = this.config.optBoolean("slideBarWrapTitle");
        // The value is used as an ordinal into FontStyle, so a missing key gives 0, the first
        // style.
        this.titleFont = PMConstant.FontStyle.values()[this.config.optInt("titleFont")];
        this.selectedTitleFont = PMConstant.FontStyle.values()[this.config.optInt("selectedTitleFont")];
        this.titleColor = this.config.optString("titleColor");
        this.selectedTitleColor = this.config.optString("selectedTitleColor");
        //解析 tabHeight
        if (!this.config.has("tabHeight")) {
            // Uses 45 only when tabHeight is absent; a present value is used as given, even 0.
            this.tabHeight = 45;
        } else {
            this.tabHeight = this.config.optInt("tabHeight");
        }

        //解析按钮间隙xGap
        this.xGap = this.config.optInt("xGap");
        //解析滑动条属性
        this.slideBarColor = this.config.optString("slideBarColor");
        if (!this.config.has("slideBarHeight")) {
            // -1 marks the value as unset and is left unconverted. Only configured values go
            // through ViewUtils.dip2px.
            this.slideBarHeight = -1;
        } else {
            this.slideBarHeight = this.config.optInt("slideBarHeight");
            this.slideBarHeight = ViewUtils.dip2px(this.agent.getContext(), this.slideBarHeight);
        }

        if (!this.config.has("slideBarWidth")) {
            // Same -1 convention as slideBarHeight.
            this.slideBarWidth = -1;
        } else {
            this.slideBarWidth = this.config.optInt("slideBarWidth");
            this.slideBarWidth = ViewUtils.dip2px(this.agent.getContext(), this.slideBarWidth);
        }
        //解析初始选中页面位置
        this.initialSelectedIndex = this.config.optInt("initialSelectedIndex");
        //解析 selectIndex
        if (this.config.has("selectIndex")) {
            this.selectIndex = this.config.optInt("selectIndex");
        } else {
            // -1 means no selectIndex was given, which keeps it apart from a configured 0.
            this.selectIndex = -1;
        }
        //解析 enableHover
        this.enableHover = this.config.optBoolean("enableHover");
        //解析autoOffset
        this.autoOffset = this.config.optBoolean("autoOffset", false);
        //解析 hoverOffset
        this.hoverOffset = this.config.optInt("hoverOffset");
        //解析 tabWidth
        if (this.config.has("tabWidth")) {
            this.tabWidth = this.config.optInt("tabWidth");
            // An explicit tabWidth wins and becomes cellWidth unchanged.
            this.cellWidth = tabWidth;
        } else if (this.tabTitles.size() > 0) {
            // Splits the dp width among the titles after the horizontal margin and one xGap
            // between each pair. Example: width 360, margin 20, xGap 10 and 4 titles give xxGap
            // 50, so cellWidth is (360 − 50) / 4 = 77.
            int xxGap = getHorizontalMargin() + (this.tabTitles.size() - 1) * xGap;
            this.cellWidth = (PMUtils.px2dipCut(this.agent.getContext(), PMViewUtils.getRecyclerWidth(this.agent)) - xxGap) / this.tabTitles.size();
        } else if (this.config.optJSONArray("viewInfos") != null) {
            // With no titles the number of viewInfos entries is used; zero entries leave cellWidth
            // at its previous value.
            int viewCount = this.config.optJSONArray("viewInfos").length();
            if (viewCount > 0) {
                int xxGap = getHorizontalMargin() + (viewCount - 1) * xGap;
                this.cellWidth = (PMUtils.px2dipCut(this.agent.getContext(), PMViewUtils.getRecyclerWidth(this.agent)) - xxGap) / viewCount;
            }
        }
        // The hover item's model now holds this same config object.
        this.hoverItem.getItemModel().data = this.config;

        // cellInfos and identifierIndexes are rebuilt on each parse.
        initCellInfos();
    }

    /**
     * Clears both collections first, then adds entries only for viewInfos objects that have an
     * anchorIndexPath; a missing section or row reads as 0.
     */
    private void initCellInfos() {
        this.cellInfos = new ArrayList<>();
        this.identifierIndexes.clear();
        JSONArray infos = this.config.optJSONArray("viewInfos");
        if (infos == null || infos.length() == 0) {
            return;
        }

        for (int i = 0; i < infos.length(); i++) {
            JSONObject option = infos.optJSONObject(i);
            if (option == null) continue;

            JSONObject pathJson = option.optJSONObject("anchorIndexPath");
            if (pathJson == null) continue;

            int section = pathJson.optInt("section");
            int row = pathJson.optInt("row");
            // Section 2 and row 3 give the key "23".
            String key = String.valueOf(section) + row;
            // i counts every viewInfos position, skipped entries included.
            identifierIndexes.put(key, i);

            // row -1 marks a header, -2 a footer
            com.dianping.shield.entity.CellType cellType;
            if (row == -1) {
                cellType = com.dianping.shield.entity.CellType.HEADER;
            } else if (row == -2) {
                cellType = com.dianping.shield.entity.CellType.FOOTER;
            } else {
                cellType = com.dianping.shield.entity.CellType.NORMAL;
            }
            com.dianping.shield.entity.HotZoneInfo hotZone = new com.dianping.shield.entity.HotZoneInfo(section, row, cellType);
            cellInfos.add(hotZone);
        }
    }

    /**
     * True while the last parsed config registered at least one anchorIndexPath.
     */
    public boolean hasIdentifierIndexes() {
        if (identifierIndexes.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public ViewState getState() {
        return this.state;
    }

    @Override
    public List<CellItem> parseItems(JSONObject args) {
        List<CellItem> changedList = new ArrayList<>();

        if (this.hoverItem != null) {
            changedList.add(this.hoverItem);
        }

        // Called before every config read below, all of which go through this.config.
        this.setData(args);
        //添加一个 backgroundItem cellItem
        JSONObject backgroundConfig = this.config.optJSONObject("backgroundViewInfo");
        ViewItem curItem = PMViewUtils.computeDiffAttachedView(this.agent, backgroundConfig, this.backgroundItem);
        // A null result keeps the previous background item and adds nothing.
        if (curItem != null) {
            this.backgroundItem = curItem;
            // The tab height is stored in the model's section field of the attached view; the mask
            // gets the same below.
            this.backgroundItem.getItemModel().section = this.tabHeight;
            changedList.add(curItem);
        }
        JSONObject maskConfig = this.config.optJSONObject("maskViewInfo");
        ViewItem maskItem = PMViewUtils.computeDiffAttachedView(this.agent, maskConfig, this.maskItem);
        if (maskItem != null) {
            this.maskItem = maskItem;
            this.maskItem.getItemModel().section = this.tabHeight;
            changedList.add(maskItem);
        }

        //构建按钮对应的ViewModel
        JSONArray infos = this.config.optJSONArray("viewInfos");
        if (infos == null || infos.length() == 0) {
            // Without viewInfos the earlier cellModels stay as they were.
            return changedList;
        }
        // Rebuilt from scratch on each pass, while cellCache keeps entries from earlier passes.
        this.cellModels = new ArrayList<>();
        for (int i = 0; i < infos.length(); i++) {
            JSONObject option = infos.optJSONObject(i);
            if (option == null) continue;
            String identifier = option.optString("identifier");
            SelectableItems items = null;
            if (!TextUtils.isEmpty(identifier)) {
                items = this.cellCache.get(identifier);
            }
            if (items == null) {
                // A new entry gets cellWidth as its section index and tabHeight as its row index.
                items = new SelectableItems(option);
                items.setSectionIndex(this.cellWidth);
                items.setRowIndex(this.tabHeight);
                changedList.addAll(items.getItems());
            }
            this.cellModels.add(items);
            if (!TextUtils.isEmpty(identifier)) {
                this.cellCache.put(identifier, items);
            }
        }

        return changedList;
    }

    @Override
    public CellItem findItem(String identifier) {
        for (SelectableItems items : this.cellModels) {
            CellItem item = items.findItem(identifier);
            if (item != null) {
                return item;
            }
        }

        CellItem item = null;
        if (this.backgroundItem != null && identifier.equals(this.backgroundItem.config.optString("identifier"))) {
            item = this.backgroundItem;
        } else if (this.maskItem != null && identifier.equals(this.maskItem.config.optString("identifier"))) {
            item = this.maskItem;
        } else if (this.hoverItem != null && identifier.equals(this.hoverItem.config.optString("identifier"))) {
            item = this.hoverItem;
        }
        return item;
    }

    @Override
    public Object clone() {
        TabBarItem obj = null;
        try {
            obj = (TabBarItem) super.clone();

            if (obj.cellModels != null && obj.cellModels.size() > 0) {
                obj.cellModels = (ArrayList<SelectableItems>) this.cellModels.clone();
            }

            if (obj.cellCache != null) {
                obj.cellCache = (HashMap<String, SelectableItems>) this.cellCache.clone();
            }

            if (obj.identifierIndexes != null) {
                obj.identifierIndexes = (HashMap<String, Integer>) this.identifierIndexes.clone();
            }

            if (obj.exposedIndexes != null) {
                obj.exposedIndexes = new HashSet<>(this.exposedIndexes);
            }

            if (obj.hoverItem != null) {
                obj.hoverItem = (ViewItem) this.hoverItem.clone();
            }

            if (obj.backgroundItem != null) {
                obj.backgroundItem = (ViewItem) this.backgroundItem.clone();
            }

            if (obj.maskItem != null) {
                obj.maskItem = (ViewItem) this.maskItem.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return obj;
    }

    @Override
    public void setPosition(int sectionIndex, int rowIndex) {
        this.sectionIndex = sectionIndex;
        this.rowIndex = rowIndex;
        exposeReady = true;

        for (Integer index : exposedIndexes) {
            exposeItem(index);
        }
    }

    /**
     * Does nothing when cellModels is empty, and index must lie within cellModels. data falls back
     * to an empty object when absent, and context does so when null. The tab's expose listener
     * runs before the viewMgeInfo report.
     */
    public void exposeItem(int index) {
        if (cellModels != null && cellModels.size() > 0) {
            SelectableItems items = cellModels.get(index);
            ViewItem tabItem = items.normalItem;
            ItemModel tabModel = tabItem.getItemModel();
            JSONObject config = tabModel.data;
            JSONObject args = new JSONObject();
            try {
                args.put("index", index);
                args.put("row", this.rowIndex);
                args.put("section", this.sectionIndex);
                args.put("data", config.has("data") ? config.opt("data") : new JSONObject());
                args.put("context", tabModel.context != null ? tabModel.context : new JSONObject());
            } catch (JSONException ignored) {
            }
            // tab 的 expose
            tabItem.getItemModel().exposeListener.onItemExpose(tabItem, tabModel, args);
            // tab 的 mgeInfo
            PMViewUtils.exposeView(config.optJSONObject("viewMgeInfo"), agent.getContext());
        }
    }
}
