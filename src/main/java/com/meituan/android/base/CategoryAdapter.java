/*
 * Supplies category icons and list adapters for an expandable category selector. Static tables map
 * category ids to drawables for lists, map screens and map pins, and each lookup has its own
 * fallback icon. An instance holds a two-level category list set through setCategories. The group
 * adapter shows the top-level categories, and a child adapter, built anew for each opened group,
 * shows that group's children. The search helpers walk the same list to turn ids into positions or
 * categories, and notifyChange redraws whichever adapters exist after the categories, counts or
 * flags change.
 */
package com.meituan.android.base;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.base.ui.ExpandableSelectorDialogFragment;
import com.meituan.android.base.ui.R;
import com.sankuai.meituan.model.datarequest.category.Category;
import com.sankuai.model.CollectionUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The icon tables are keyed by Long in HashMaps instead of sparse arrays, so this lint warning is
 * suppressed.
 */
@SuppressLint("UseSparseArrays")
public class CategoryAdapter extends ExpandableSelectorDialogFragment.ExpandableAdapter {

    /**
     * Icons for category lists, keyed by category id. Several ids can share one icon: 99 and 20626
     * both map to the movie icon, and 4 and 20383 both map to the shop icon.
     */
    public static final HashMap<Long, Integer> CATEGORY_DRAWABLE = new HashMap<Long, Integer>();
    /**
     * Smaller table for map screens; any id missing here gets the other-category map icon from
     * getDrawableResourceForMap.
     */
    public static final HashMap<Long, Integer> CATEGORY_DRAWABLE_FOR_MAP = new HashMap<Long, Integer>();
    /**
     * Unselected pin icons for the point map; -1 maps to the generic merchant pin.
     */
    public static final HashMap<Long, Integer> CATEGORY_DRAWABLE_FOR_POI_MAP = new HashMap<Long, Integer>();
    /**
     * Selected-pin counterpart of the previous table, with the same set of ids.
     */
    public static final HashMap<Long, Integer> CATEGORY_DRAWABLE_FOR_POI_MAP_SELECTED = new HashMap<Long, Integer>();

    static {
        CATEGORY_DRAWABLE.put(-1L, R.drawable.ic_category_all);
        CATEGORY_DRAWABLE.put(-2L, R.drawable.ic_category_hot);
        CATEGORY_DRAWABLE.put(0L, R.drawable.ic_category_new);
        CATEGORY_DRAWABLE.put(99L, R.drawable.ic_category_movie);
        CATEGORY_DRAWABLE.put(20626L, R.drawable.ic_category_movie);
        CATEGORY_DRAWABLE.put(1L, R.drawable.ic_category_food);
        CATEGORY_DRAWABLE.put(2L, R.drawable.ic_category_entertainment);
        CATEGORY_DRAWABLE.put(3L, R.drawable.ic_category_live);
        CATEGORY_DRAWABLE.put(4L, R.drawable.ic_category_shop);
        CATEGORY_DRAWABLE.put(20383L, R.drawable.ic_category_shop);
        CATEGORY_DRAWABLE.put(5L, R.drawable.ic_category_other);
        CATEGORY_DRAWABLE.put(22L, R.drawable.ic_category_health);
        CATEGORY_DRAWABLE.put(20L, R.drawable.ic_category_hotel);
        CATEGORY_DRAWABLE.put(78L, R.drawable.ic_category_travel);
        CATEGORY_DRAWABLE.put(195L, R.drawable.ic_category_travel_around);
        CATEGORY_DRAWABLE.put(387L, R.drawable.ic_category_local_shopping);
        CATEGORY_DRAWABLE.put(20007L, R.drawable.ic_category_baby);
        CATEGORY_DRAWABLE.put(20691L, R.drawable.ic_category_pet);
        CATEGORY_DRAWABLE.put(20485L, R.drawable.ic_category_outbound_travel);
        CATEGORY_DRAWABLE.put(20513L, R.drawable.ic_category_vacation_travel);
        CATEGORY_DRAWABLE.put(20285L, R.drawable.ic_category_study_train);
        CATEGORY_DRAWABLE.put(20178L, R.drawable.ic_category_merry);
        CATEGORY_DRAWABLE.put(20274L, R.drawable.ic_category_medical);
        CATEGORY_DRAWABLE.put(20375L, R.drawable.ic_category_banquet);
        CATEGORY_DRAWABLE.put(29L, R.drawable.ic_category_photography);
        CATEGORY_DRAWABLE.put(20252L, R.drawable.ic_category_sport);
        CATEGORY_DRAWABLE.put(20179L, R.drawable.ic_category_home_decoration);
        CATEGORY_DRAWABLE.put(27L, R.drawable.ic_category_car);

        CATEGORY_DRAWABLE_FOR_MAP.put(-1L, R.drawable.ic_category_all_for_map);
        CATEGORY_DRAWABLE_FOR_MAP.put(-2L, R.drawable.ic_category_hot_for_map);
        CATEGORY_DRAWABLE_FOR_MAP.put(0L, R.drawable.ic_category_new_for_map);
        CATEGORY_DRAWABLE_FOR_MAP.put(99L, R.drawable.ic_category_movie_for_map);
        CATEGORY_DRAWABLE_FOR_MAP.put(1L, R.drawable.ic_category_food_for_map);
        CATEGORY_DRAWABLE_FOR_MAP.put(2L, R.drawable.ic_category_entertainment_for_map);
        CATEGORY_DRAWABLE_FOR_MAP.put(3L, R.drawable.ic_category_live_for_map);
        CATEGORY_DRAWABLE_FOR_MAP.put(4L, R.drawable.ic_category_shop_for_map);
        CATEGORY_DRAWABLE_FOR_MAP.put(5L, R.drawable.ic_category_other_for_map);
        CATEGORY_DRAWABLE_FOR_MAP.put(22L, R.drawable.ic_category_health_for_map);
        CATEGORY_DRAWABLE_FOR_MAP.put(20L, R.drawable.ic_category_hotel_for_map);
        CATEGORY_DRAWABLE_FOR_MAP.put(78L, R.drawable.ic_category_travel_for_map);

        CATEGORY_DRAWABLE_FOR_POI_MAP.put(-1L, R.drawable.ic_pin_merchant);
        CATEGORY_DRAWABLE_FOR_POI_MAP.put(99L, R.drawable.ic_map_mode_category_movie_normal);
        CATEGORY_DRAWABLE_FOR_POI_MAP.put(1L, R.drawable.ic_map_mode_category_food_normal);
        CATEGORY_DRAWABLE_FOR_POI_MAP.put(2L, R.drawable.ic_map_mode_category_ktv_normal);
        CATEGORY_DRAWABLE_FOR_POI_MAP.put(3L, R.drawable.ic_map_mode_category_sevice_normal);
        CATEGORY_DRAWABLE_FOR_POI_MAP.put(4L, R.drawable.ic_map_mode_category_shopping_normal);
        CATEGORY_DRAWABLE_FOR_POI_MAP.put(22L, R.drawable.ic_map_mode_category_beauty_normal);
        CATEGORY_DRAWABLE_FOR_POI_MAP.put(20L, R.drawable.ic_map_mode_category_hotel_normal);
        CATEGORY_DRAWABLE_FOR_POI_MAP.put(78L, R.drawable.ic_map_mode_category_travel_normal);

        CATEGORY_DRAWABLE_FOR_POI_MAP_SELECTED.put(-1L, R.drawable.ic_pin_default);
        CATEGORY_DRAWABLE_FOR_POI_MAP_SELECTED.put(99L, R.drawable.ic_map_mode_category_movie_current);
        CATEGORY_DRAWABLE_FOR_POI_MAP_SELECTED.put(1L, R.drawable.ic_map_mode_category_food_current);
        CATEGORY_DRAWABLE_FOR_POI_MAP_SELECTED.put(2L, R.drawable.ic_map_mode_category_ktv_current);
        CATEGORY_DRAWABLE_FOR_POI_MAP_SELECTED.put(3L, R.drawable.ic_map_mode_category_sevice_current);
        CATEGORY_DRAWABLE_FOR_POI_MAP_SELECTED.put(4L, R.drawable.ic_map_mode_category_shopping_current);
        CATEGORY_DRAWABLE_FOR_POI_MAP_SELECTED.put(22L, R.drawable.ic_map_mode_category_beauty_current);
        CATEGORY_DRAWABLE_FOR_POI_MAP_SELECTED.put(20L, R.drawable.ic_map_mode_category_hotel_current);
        CATEGORY_DRAWABLE_FOR_POI_MAP_SELECTED.put(78L, R.drawable.ic_map_mode_category_travel_current);
    }

    /**
     * Returns the list icon for an id, or the default category icon when the table has no entry. A
     * null id also gets the default, because no null key is ever stored.
     */
    public static int getDrawableResource(Long id) {
        if (CATEGORY_DRAWABLE.containsKey(id)) {
            return CATEGORY_DRAWABLE.get(id);
        }
        return R.drawable.ic_category_default;
    }

    /**
     * Falls back to the other-category map icon. For example, 20626 has a list icon but no map
     * entry, so it gets that fallback here.
     */
    public static int getDrawableResourceForMap(Long id) {
        if (CATEGORY_DRAWABLE_FOR_MAP.containsKey(id)) {
            return CATEGORY_DRAWABLE_FOR_MAP.get(id);
        }
        return R.drawable.ic_category_other_for_map;
    }

    /**
     * Unknown ids get the merchant pin, the same icon stored under -1.
     */
    public static int getDrawableResourceForPoiMap(Long id) {
        if (CATEGORY_DRAWABLE_FOR_POI_MAP.containsKey(id)) {
            return CATEGORY_DRAWABLE_FOR_POI_MAP.get(id);
        }
        return R.drawable.ic_pin_merchant;
    }

    /**
     * Unknown ids get the unselected merchant pin, not the selected default pin stored under -1.
     */
    public static int getDrawableResourceForPoiMapSelected(Long id) {
        if (CATEGORY_DRAWABLE_FOR_POI_MAP_SELECTED.containsKey(id)) {
            return CATEGORY_DRAWABLE_FOR_POI_MAP_SELECTED.get(id);
        }
        return R.drawable.ic_pin_merchant;
    }

    /**
     * Splits on commas without trimming, so "1, 2" gives "1" and " 2", and "1,2," gives just "1"
     * and "2" because split drops trailing empty strings. Null or empty input yields the single id
     * "5".
     */
    public static String[] getCategoryIdArray(String categoryGroup) {
        String[] idArray;
        if (TextUtils.isEmpty(categoryGroup)) {
            // 5 is the "other" category
            idArray = new String[]{
                    String.valueOf(5L)};
        } else {
            idArray = categoryGroup.split(",");
        }
        return idArray;
    }

    /**
     * Compares strings exactly against the split ids. An empty category is never contained, and an
     * empty group contains only "5". For example, group "1,22" with category "22" gives true, but
     * category "022" gives false.
     */
    public static boolean containsCategory(String categoryGroup, String category) {
        boolean result = false;
        if (!TextUtils.isEmpty(category)) {
            String[] idArray = getCategoryIdArray(categoryGroup);
            for (String each : idArray) {
                if (TextUtils.equals(each, category)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Counts keyed by category id, held for callers through the getter and setter.
     */
    protected Map<Long, Integer> countMap;
    /**
     * When false, both adapters show an empty count text.
     */
    boolean showCount = true;
    /**
     * When false, the hotel group is reported as not expandable even if it has children.
     */
    boolean showHotelChildList = true;
    /**
     * Top-level groups, each of which may hold children through getList(); every lookup and both
     * adapters read this list.
     */
    private List<Category> categories;
    /**
     * Created on first request and kept, so notifyChange reaches the same adapter the group list
     * uses.
     */
    private GroupListAdapter groupAdapter;
    /**
     * Only the most recently created child adapter; each getChildAdapter call replaces it, so
     * notifyChange refreshes just that one.
     */
    private ChildListAdapter childAdapter;
    /**
     * -1 means no custom layout; on its first inflation the adapter substitutes the default layout
     * and stores it here.
     */
    private int groupListItemLayout = -1;
    private int childListItemLayout = -1;

    public CategoryAdapter() {
    }

    public CategoryAdapter(int groupListItemLayout, int childListItemLayout) {
        this.childListItemLayout = childListItemLayout;
        this.groupListItemLayout = groupListItemLayout;
    }

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * Replaces the list without redrawing; call notifyChange so that displayed adapters pick up
     * the change.
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    /**
     * Returns {groupIndex, childIndex}, with -1 where nothing matched. The scan stops at the first
     * group whose id equals id or parentId, and searches for the child only inside that group and
     * only when hasChild allows it. For example, with one group 1 holding children 10 and 11,
     * getPosition(1, 11) gives {0, 1} and getPosition(1, 1) gives {0, -1}.
     */
    public int[] getPosition(long parentId, long id) {
        int result[] = new int[]{-1, -1};
        if (categories != null) {
            int size = categories.size();
            for (int i = 0; i < size; i++) {
                Category group = categories.get(i);
                // A group matching either id ends the search, even when the child actually belongs
                // to a later group.
                if (id != group.getId() && parentId != group.getId()) {
                    continue;
                }

                if (hasChild(i)) {
                    List<Category> children = group.getList();
                    int s = children.size();
                    for (int j = 0; j < s; j++) {
                        Category child = children.get(j);
                        if (id == child.getId()) {
                            result[1] = j;
                            break;
                        }
                    }
                }
                // The group index is recorded whether or not a child matched.
                result[0] = i;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the group itself when id is a group id, and otherwise the group whose children
     * contain id. The first match in list order wins, and the result is null when nothing matches
     * or the list is null or empty.
     */
    public Category getParentCategory(long id) {
        if (!CollectionUtils.isEmpty(categories)) {
            for (Category category : categories) {
                if (category.getId() == id) {
                    return category;
                } else if (category.getId() != -2L && category.getList() != null) {
                    // -2 is the hot category, whose children are not searched
                    for (Category child : category.getList()) {
                        if (child.getId() == id) {
                            return category;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Walks the list the same way as getParentCategory, but returns the matching child itself
     * rather than its group; the -2 group's children are skipped here too.
     */
    public Category getExactCategory(long id) {
        if (!CollectionUtils.isEmpty(categories)) {
            for (Category category : categories) {
                if (category.getId() == id) {
                    return category;
                } else if (category.getId() != -2L && category.getList() != null) {
                    for (Category child : category.getList()) {
                        if (child.getId() == id) {
                            return child;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Takes effect when rows are next drawn; call notifyChange to redraw the visible rows.
     */
    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    /**
     * Only affects whether hasExpandableChild lets the hotel group expand.
     */
    public void setShowHotelChildList(boolean showHotelChildList) {
        this.showHotelChildList = showHotelChildList;
    }

    public void setCountMap(Map<Long, Integer> countMap) {
        this.countMap = countMap;
    }

    public Map<Long, Integer> getCountMap() {
        return countMap;
    }

    /**
     * Either adapter may still be null if the selector has not asked for it yet, so each one is
     * checked first.
     */
    public void notifyChange() {
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }

        if (childAdapter != null) {
            childAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public GroupListAdapter getGroupListAdapter() {
        if (groupAdapter == null) {
            groupAdapter = new GroupListAdapter();
        }
        return groupAdapter;
    }

    @Override
    public ChildListAdapter getChildAdapter(int position) {
        // A new adapter is bound to one group index on every call, and the previous child adapter
        // is no longer tracked.
        childAdapter = new ChildListAdapter(position);
        return childAdapter;
    }

    /**
     * A group expands only when its child list is non-null and non-empty, and the hotel group also
     * requires showHotelChildList. A null category list gives false. The position must be in
     * range, or List.get throws.
     */
    @Override
    public boolean hasExpandableChild(int position) {
        boolean result = false;
        // 目前这里只处理了二级页
        if (categories != null) {
            List<Category> children = categories.get(position).getList();
            // 20 is the hotel category
            boolean isHotel = categories.get(position).getId() == 20L;
            // For example, a hotel group with three children gives false while showHotelChildList
            // is off, and any other group with three children gives true.
            result = children != null && !children.isEmpty() && (isHotel ? showHotelChildList : true);
        }
        return result;
    }

    /**
     * Lists the children of one group index. It rereads categories on every call, so it follows a
     * replaced list.
     */
    public class ChildListAdapter extends BaseAdapter {
        /**
         * Index into categories, fixed when the adapter is built.
         */
        private int group;

        private ChildListAdapter(int group) {
            this.group = group;
        }

        @Override
        public int getCount() {
            int result = 0;
            // The count is zero when the group is missing or has no children.
            if (!CollectionUtils.isEmpty(getChildList())) {
                result = getChildList().size();
            }
            return result;
        }

        /**
         * Bounds-checks the stored index, because categories may have been replaced by a shorter
         * list since this adapter was built.
         */
        private Category getGroupCategory() {
            Category result = null;
            if (categories != null && group >= 0 && group < categories.size()) {
                result = categories.get(group);
            }
            return result;
        }

        /**
         * Gives an empty list when the group is missing; otherwise it gives the group's own list,
         * which can be null.
         */
        private List<Category> getChildList() {
            List<Category> result = Collections.emptyList();
            Category parent = getGroupCategory();
            if (parent != null) {
                result = parent.getList();
            }
            return result;
        }

        @Override
        public Category getItem(int position) {
            Category result = null;
            List<Category> children = getChildList();
            // An out-of-range position gives null instead of throwing.
            if (!CollectionUtils.isEmpty(children) && position > -1 && position < children.size()) {
                result = children.get(position);
            }
            return result;
        }

        @Override
        public long getItemId(int position) {
            // Gives -1 when there is no item at the position.
            return getItem(position) != null ? getItem(position).getId() : -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled view is offered; the default layout is resolved once
            // and kept in childListItemLayout.
            if (convertView == null) {
                if (childListItemLayout == -1) {
                    childListItemLayout = R.layout.category_child_item;
                }
                convertView = LayoutInflater.from(parent.getContext()).inflate(childListItemLayout, parent,
                        false);
            }

            // The name and count are filled only when an item exists at this position.
            Category item = getItem(position);
            if (item != null) {
                TextView name = (TextView) convertView.findViewById(R.id.name);
                name.setText(item.getName());

                TextView count = (TextView) convertView.findViewById(R.id.count);
                int value = item.getCount();
                // Negative counts show as blank, as does every count when showCount is off. For
                // example, 0 shows "0" and -1 shows nothing.
                if (showCount && value >= 0) {
                    count.setText(String.valueOf(value));
                } else {
                    count.setText("");
                }
            }
            return convertView;
        }
    }

    /**
     * Lists top-level categories with an icon, a count and an arrow that marks groups with
     * children.
     */
    public class GroupListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return categories == null ? 0 : categories.size();
        }

        @Override
        public Category getItem(int position) {
            // The position must lie within the list; unlike the child adapter, this method makes
            // no range check.
            return categories == null ? null : categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            Category item = getItem(position);
            // Gives 0 for a missing item, where the child adapter gives -1.
            return item == null ? 0 : item.getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                if (groupListItemLayout == -1) {
                    groupListItemLayout = R.layout.category_root_item;
                }
                convertView = LayoutInflater.from(parent.getContext()).inflate(groupListItemLayout, parent,
                        false);

            }

            TextView name = (TextView) convertView.findViewById(R.id.name);
            Category category = getItem(position);
            name.setText(category.getName());

            // A layout that has an image view shows the icon there; otherwise the icon is drawn to
            // the left of the name.
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            if (image != null) {
                image.setBackgroundResource(getDrawableResource(category.getId()));
            } else {
                name.setCompoundDrawablesWithIntrinsicBounds(getDrawableResource(category.getId()), 0, 0, 0);
            }

            TextView count = (TextView) convertView.findViewById(R.id.count);
            int value = category.getCount();
            // Same rule as the child rows: the count is blank when it is negative or when
            // showCount is off.
            if (showCount && value >= 0) {
                count.setText(String.valueOf(value));
            } else {
                count.setText("");
            }

            // Groups with children get a right arrow, and the others get a placeholder drawable in
            // the same slot.
            if (hasChild(position)) {
                count.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_deal_arrow_right, 0);

            } else {
                count.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_listitem_arrow_placeholder, 0);

            }

            return convertView;
        }
    }
}
