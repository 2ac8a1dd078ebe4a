/*
 * Turns one JSON section description into the flat list of CellItem objects that the agent
 * renders. buildCells runs the header and then the footer through addHeaderOrFooter. It then runs
 * every cellInfos entry through buildCellItems, which reuses containers found by identifier from
 * the previous build, and then calls the buildExtraCells hook. Each container takes its position
 * from the CellIdProvider, which has to be set before any build, and bottom-hover cells are
 * registered with that provider. findCell and removeCellItem work on the list and map left by the
 * last build, and clone gives the copy its own list and map.
 */
package com.dianping.gcdynamicmodule.items;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.gcdynamicmodule.objects.HoverInfo;
import com.dianping.gcdynamicmodule.protocols.CellItem;
import com.dianping.gcdynamicmodule.protocols.ItemContainer;
import com.dianping.picassomodule.utils.PMConstant;
import com.dianping.picassomodule.utils.PMUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Cloneable so that super.clone in clone does not throw CloneNotSupportedException.
 */
public class CellSection implements Cloneable {
    /**
     * Must be set before buildCells, which reads its headerCellInfo, footerCellInfo and cellInfos
     * keys without a null check.
     */
    public JSONObject sectionInfo;
    public ItemContainer headerItem;
    public ItemContainer footerItem;
    /**
     * Replaced on every buildCells call; it holds one container per non-null cellInfos entry, in
     * JSON order, while header and footer are kept in their own fields.
     */
    public List<ItemContainer> cellItems;

    public int sectionType;
    public String sectionTag;
    public float offsetY;
    public float offsetX;

    public Drawable topDrawable;
    public Drawable bottomDrawable;

    /**
     * Maps a non-empty identifier to its container from the last finished build; buildCellItems
     * only reads it and buildCells swaps in the new map at the end.
     */
    protected Map<String, ItemContainer> itemsByIdentifier;

    /**
     * Supplies positions and takes hover registrations; every build calls it, so it must be set
     * through setCellIdProvider first.
     */
    protected CellIdProvider cellIdProvider;

    protected HoloAgent agent;

    public CellSection(HoloAgent agent) {
        this.agent = agent;
        itemsByIdentifier = new HashMap<>();
    }

    /**
     * The returned list holds the header's items, then the footer's items, then the body cells'
     * items, then any extra cells, in that order.
     */
    public List<CellItem> buildCells() {
        cellItems = new ArrayList<>();
        // Collects this build's identifiers so that lookups during the build still see the
        // previous build's containers.
        HashMap<String, ItemContainer> newMap = new HashMap<>();
        List<CellItem> items = new ArrayList<>();
        // 生成header cell item
        addHeaderCell(items);

        // 生成footer cell item
        addFooterCell(items);

        List<CellItem> weakList = buildCellItems(newMap);

        List<CellItem> extraList = buildExtraCells(newMap);

        items.addAll(weakList);
        items.addAll(extraList);
        // Swapped only after all cells are built, so identifiers missing from the new JSON drop
        // out of the map.
        itemsByIdentifier = newMap;
        return items;
    }

    public List<CellItem> buildCellItems(Map<String, ItemContainer> newMap) {
        List<CellItem> items = new ArrayList<>();
        // A missing or empty cellInfos array leaves cellItems empty and adds nothing to newMap.
        JSONArray cellInfos = sectionInfo.optJSONArray("cellInfos");
        if (cellInfos == null || cellInfos.length() == 0) {
            return items;
        }
        int size = cellInfos.length();
        for (int i = 0; i < size; ++i) {
            JSONObject info = cellInfos.optJSONObject(i);
            if (info != null) {
                String identifier = info.optString("identifier");
                // The layout type comes from both type and scrollStyle through
                // PMUtils.changeCellType; createCellItem and the hover check use this derived
                // value.
                int realCellType = PMUtils.changeCellType(info.optInt("type"), info.optInt("scrollStyle"));
                ItemContainer cur = null;
                if (!TextUtils.isEmpty(identifier)) {
                    cur = itemsByIdentifier.get(identifier);
                    if (cur != null) {
                        cur = cur.getParent();
                    }
                }
                if (cur == null || !cur.isDataChanged(info)) {
                    cur = createCellItem(realCellType, info);
                }
                items.addAll(cur.parseItems(info));


                // The provider gets the identifier, the reuseIdentifier and the derived type, and
                // the id it returns becomes the container's position.
                int cellId = cellIdProvider.obtainCellId(info.optString("identifier"), info.optString("reuseIdentifier"), realCellType);
                // Visible is set only for a raw HoverTop type, or for a Tab type whose enableHover
                // is true; every other cell is reset to false on each build.
                if (PMConstant.PicassoModuleCellType.PicassoModuleCellTypeHoverTop.ordinal() == info.optInt("type") || (PMConstant.PicassoModuleCellType.PicassoModuleCellTypeTab.ordinal() == info.optInt("type") && info.optBoolean("enableHover"))) {
                    cur.getState().visible = true;
                } else {
                    cur.getState().visible = false;
                }
                cur.getState().position = cellId;

                cellItems.add(cur);
                // Cells without an identifier are still listed but cannot be reused by the next
                // build.
                if (!TextUtils.isEmpty(identifier)) {
                    newMap.put(identifier, cur);
                }
                // This check uses the derived type, unlike the raw type used for visibility, and
                // registers the hover with this build's cellId.
                if (realCellType == PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeHoverBottom.ordinal()) {
                    addHoverInfo(PMConstant.HoverType.BOTTOM, info, cellId, PMConstant.DefaultCellType.CELL);
                }
            }


        }
        return items;
    }

    /**
     * Returns an empty list here; whatever it returns is appended after the body cells, and it
     * gets the same map of new identifiers.
     */
    public List<CellItem> buildExtraCells(Map<String, ItemContainer> newIdentifier) {
        return new ArrayList<>();
    }

    private void addHeaderCell(List<CellItem> items) {
        addHeaderOrFooter(items, headerItem, "headerCellInfo");
    }

    private void addFooterCell(List<CellItem> items) {
        addHeaderOrFooter(items, footerItem, "footerCellInfo");
    }


    /**
     * When the info key is absent, the matching header or footer field is cleared. Otherwise the
     * existing container is reused as it is, or a new one is created if none exists, and then it
     * takes the new info through parseItems.
     */
    private void addHeaderOrFooter(List<CellItem> items, ItemContainer targetItem, String targetInfoFieldName) {
        JSONObject info = sectionInfo.optJSONObject(targetInfoFieldName);
        if (info == null) {
            if ("headerCellInfo" == targetInfoFieldName) {
                this.headerItem = null;
            } else if ("footerCellInfo" == targetInfoFieldName) {
                this.footerItem = null;
            }
        } else {
            ItemContainer tmpItem = targetItem;
            int realCellType = PMUtils.changeCellType(info.optInt("type"), info.optInt("scrollStyle"));
            if (tmpItem == null) {
                tmpItem = createCellItem(realCellType, info);
            }

            /**
             * 创建views items，并将其关联
             */
            items.addAll(tmpItem.parseItems(info));

            /**
             * 设置cellItem 相关属性
             * 先获得cellId，已标明创建或是获取的cell。
             * 再判断是否需要hover
             * 最后将cellItem赋给header或footer
             */
            if ("headerCellInfo" == targetInfoFieldName) {
                // Header ids come from obtainHeaderCellId and footer ids from obtainFooterCellId,
                // both keyed by the identifier in the container's config.
                int cellId = cellIdProvider.obtainHeaderCellId(tmpItem.getConfig().optString("identifier"), tmpItem.getConfig().optString("reuseIdentifier"), realCellType);
                if (PMConstant.PicassoModuleCellType.PicassoModuleCellTypeHoverTop.ordinal() == info.optInt("type") || (PMConstant.PicassoModuleCellType.PicassoModuleCellTypeTab.ordinal() == info.optInt("type") && info.optBoolean("enableHover"))) {
                    tmpItem.getState().visible = true;
                } else {
                    tmpItem.getState().visible = false;
                }
                tmpItem.getState().position = cellId;
                // The container is stored only after its position is set, so the field always
                // holds a container that has a position.
                this.headerItem = tmpItem;
                if (realCellType == PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeHoverBottom.ordinal()) {
                    addHoverInfo(PMConstant.HoverType.BOTTOM, info, tmpItem.getState().position, PMConstant.DefaultCellType.HEADER);
                }
            } else if ("footerCellInfo" == targetInfoFieldName) {
                int cellId = cellIdProvider.obtainFooterCellId(tmpItem.getConfig().optString("identifier"), tmpItem.getConfig().optString("reuseIdentifier"), realCellType);
                if (PMConstant.PicassoModuleCellType.PicassoModuleCellTypeHoverTop.ordinal() == info.optInt("type") || (PMConstant.PicassoModuleCellType.PicassoModuleCellTypeTab.ordinal() == info.optInt("type") && info.optBoolean("enableHover"))) {
                    tmpItem.getState().visible = true;
                } else {
                    tmpItem.getState().visible = false;
                }
                tmpItem.getState().position = cellId;
                this.footerItem = tmpItem;
                if (realCellType == PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeHoverBottom.ordinal()) {
                    addHoverInfo(PMConstant.HoverType.BOTTOM, info, tmpItem.getState().position, PMConstant.DefaultCellType.FOOTER);
                }
            }
        }
    }

    /**
     * 移除非header/footer的cellItem及其标识映射，并刷新agent
     */
    public void removeCellItem(ItemContainer cellItem, int index, int count) {
        // Header and footer are never removed this way; the index and count arguments are not
        // read.
        if (cellItem == headerItem || cellItem == footerItem) return;
        cellItems.remove(cellItem);
        // Every map entry that points to the item is removed, so an item stored under more than
        // one identifier loses all of them.
        Iterator<Map.Entry<String, ItemContainer>> iterator = itemsByIdentifier.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue() == cellItem) {
                iterator.remove();
            }
        }
		agent.updateAgentCell();
	}

	/**
	 * The cell's position is stored in the HoverInfo type field, next to the raw JSON and the
	 * header, footer or cell role.
	 */
	private void addHoverInfo(PMConstant.HoverType hoverType, JSONObject jsonObject, int position, PMConstant.DefaultCellType cellType) {
		HoverInfo hoverInfo = new HoverInfo();
		hoverInfo.hoverType = hoverType;
		hoverInfo.info = jsonObject;
		hoverInfo.type = position;
		hoverInfo.cellType = cellType;
		cellIdProvider.registerHoverInfo(hoverInfo);
	}

	/**
	 * Grid, Tab, HoverTop, HoverBottom, ScrollNormal and ScrollViewPager types get their own
	 * classes, and any other value gets a RecyclerCellItem with this section as delegate. For
	 * example, the Grid ordinal gives a GridItem; the config is applied before the item is
	 * returned.
	 */
	private ItemContainer createCellItem(int cellType, JSONObject config) {
		ItemContainer cellItem;
		if (PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeGrid.ordinal() == cellType) {
			cellItem = new GridItem(agent);
		} else if (PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeTab.ordinal() == cellType) {
			cellItem = new TabBarItem(agent);
		} else if (PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeHoverTop.ordinal() == cellType) {
			cellItem = new PlainCell(agent);
		} else if (PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeHoverBottom.ordinal() == cellType) {
			cellItem = new SingleCell(agent);
		} else if (PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeScrollNormal.ordinal() == cellType) {
			cellItem = new ScrollSectionItem(agent);
		} else if (PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeScrollViewPager.ordinal() == cellType) {
			cellItem = new ScrollGroupItem(agent);
		} else {
			cellItem = new RecyclerCellItem(agent, this);
		}
		cellItem.setData(config);
		return cellItem;
	}

	/**
	 * Searches body cells in list order, then the header, then the footer, and returns the first
	 * match or null; cellItems must already be built.
	 */
	public CellItem findCell(String identifier) {
		CellItem target = null;
		for (ItemContainer item : cellItems) {
			target = item.findItem(identifier);
			if (target != null) return target;
		}
		if (target == null && headerItem != null)
			target = headerItem.findItem(identifier);
		if (target == null && footerItem != null)
			target = footerItem.findItem(identifier);
		return target;
	}

	public void setCellIdProvider(CellIdProvider cellIdProvider) {
		this.cellIdProvider = cellIdProvider;
	}

	/**
	 * super.clone copies fields shallowly, so the list and map are rebuilt from each item's
	 * getParent. RecyclerCellItem delegates, and GridCellItem owners when the copy is a
	 * GridSection, are pointed at the copy; header and footer are not re-pointed.
	 */
	@Override
	public Object clone() {
		CellSection section = null;
		try {
			section = (CellSection) super.clone();
			if (headerItem != null)
				section.headerItem = headerItem.getParent();
			if (footerItem != null)
				section.footerItem = footerItem.getParent();
			List<ItemContainer> clonedList = new ArrayList<>();
			if (cellItems != null && cellItems.size() > 0) {
				for (ItemContainer item : cellItems) {
					ItemContainer tmpItem = item.getParent();
					if (tmpItem instanceof RecyclerCellItem) {
						((RecyclerCellItem) tmpItem).setDelegate(section);
					} else if (tmpItem instanceof GridCellItem && section instanceof GridSection) {
						((GridCellItem) tmpItem).setOwner((GridSection) section);
					}
					clonedList.add(tmpItem);
				}
			}
			section.cellItems = clonedList;
			Map<String, ItemContainer> clonedMap = new HashMap<>();
			if (itemsByIdentifier != null && itemsByIdentifier.size() > 0) {
				for (String key : itemsByIdentifier.keySet()) {
					ItemContainer tmpItem = itemsByIdentifier.get(key).getParent();
					if (tmpItem instanceof RecyclerCellItem) {
						((RecyclerCellItem) tmpItem).setDelegate(section);
					} else if (tmpItem instanceof GridCellItem && section instanceof GridSection) {
						((GridCellItem) tmpItem).setOwner((GridSection) section);
					}
					clonedMap.put(key, tmpItem);
				}
			}
			section.itemsByIdentifier = clonedMap;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			section = null;
		}
		return section;
	}

	/**
	 * Body, header and footer cells each get their own id method, and hover cells found during a
	 * build are passed to registerHoverInfo.
	 */
	public interface CellIdProvider {
        int obtainHeaderCellId(String identifier, String reuseIdentifier, int cellType);

        int obtainFooterCellId(String identifier, String reuseIdentifier, int cellType);

        int obtainCellId(String identifier, String reuseIdentifier, int cellType);

        void registerHoverInfo(HoverInfo hoverInfo);
    }
}
