package com.meituan.android.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.base.CategoryAdapter;
import com.meituan.android.base.CategoryAdapterSingleton;
import com.meituan.android.base.ui.filter.AbstractFilterDialogFragment;
import com.meituan.android.base.ui.filter.FilterAdapter;
import com.meituan.android.base.ui.filter.FilterAdapterSingleton;
import com.meituan.android.base.ui.widget.InProportionGridLayout;
import com.meituan.android.widget.RangeSeekBar;
import com.sankuai.meituan.model.datarequest.QueryFilter;
import com.sankuai.meituan.model.datarequest.category.Category;
import com.sankuai.meituan.model.datarequest.dealfilter.Filter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The selector dialogs: two-level category picker, plain list picker and deal filter panel. */
@RunWith(RobolectricTestRunner.class)
public class SelectorDialogsTest {

    public static class Host extends FragmentActivity implements ExpandableSelectorDialogFragment.ItemSelectedListener,
            AbstractListSelectorDialogFragment.OnItemSelectedListener, AbstractFilterDialogFragment.OnFilterSelectedListener {
        Object group;
        Object child;
        int position = -1;
        QueryFilter filters;

        @Override
        public void onGroupSelected(ExpandableSelectorDialogFragment dialog, Object groupItem) {
            group = groupItem;
        }

        @Override
        public void onChildSelected(ExpandableSelectorDialogFragment dialog, Object groupItem, Object childItem) {
            group = groupItem;
            child = childItem;
        }

        @Override
        public void onItemSelected(AbstractListSelectorDialogFragment fragment, int position) {
            this.position = position;
        }

        @Override
        public void onFilterSelected(QueryFilter filters) {
            this.filters = filters;
        }
    }

    public static class CategoryDialog extends ExpandableSelectorDialogFragment {
        @Override
        protected ExpandableAdapter getExpandableAdapter() {
            return CategoryAdapterSingleton.getInstance(CategoryAdapterSingleton.DEAL);
        }
    }

    public static class SortDialog extends AbstractStringListSelectorDialogFragment {
        @Override
        protected String[] getListContent() {
            return new String[]{"离我最近", "评价最高"};
        }
    }

    public static class FilterDialog extends AbstractFilterDialogFragment {
        @Override
        protected FilterAdapter getFilterAdapter() {
            return FilterAdapterSingleton.getInstance(FilterAdapterSingleton.DEAL, getActivity());
        }

        void done() {
            submit();
        }
    }

    private final Host host = Robolectric.buildActivity(Host.class).setup().get();

    private void show(android.support.v4.app.DialogFragment dialog, Bundle args) {
        dialog.setArguments(args);
        dialog.show(host.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void categoryPickerOpensChildrenAndReportsTheChoice() {
        CategoryAdapter adapter = CategoryAdapterSingleton.getInstance(CategoryAdapterSingleton.DEAL);
        adapter.setCategories(new Gson().<List<Category>>fromJson("[{\"id\":1,\"name\":\"美食\",\"count\":12,"
                + "\"list\":[{\"id\":11,\"name\":\"火锅\",\"count\":3}]},{\"id\":20,\"name\":\"酒店\",\"count\":-1}]",
                new TypeToken<List<Category>>() { }.getType()));
        Bundle args = new Bundle();
        args.putInt(ExpandableSelectorDialogFragment.ARG_CHECKED_GROUP, 1);
        CategoryDialog dialog = new CategoryDialog();
        show(dialog, args);

        ListView groups = (ListView) dialog.getView().findViewById(R.id.group_list);
        ListView children = (ListView) dialog.getView().findViewById(R.id.child_list);
        View food = groups.getAdapter().getView(0, null, groups);
        assertEquals("美食", ((TextView) food.findViewById(R.id.name)).getText().toString());
        assertEquals("12", ((TextView) food.findViewById(R.id.count)).getText().toString());
        assertEquals("an unknown count is left out", "", ((TextView) groups.getAdapter().getView(1, null, groups)
                .findViewById(R.id.count)).getText().toString());

        groups.performItemClick(null, 0, 1);
        assertEquals(View.VISIBLE, children.getVisibility());
        assertTrue("a group with children keeps the dialog open", dialog.isAdded());
        children.performItemClick(null, 0, 11);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, ((Category) host.child).getId());
        assertEquals(1, ((Category) host.group).getId());
        assertFalse(dialog.isAdded());
        assertSame(adapter.getParentCategory(11), host.group);
        assertEquals(0, adapter.getPosition(1, 11)[0]);
    }

    @Test
    public void listPickerChecksTheCurrentRowAndReportsAClick() {
        Bundle args = new Bundle();
        args.putLong(AbstractListSelectorDialogFragment.ARG_CURRENT_SORT_ITEM, 1);
        SortDialog dialog = new SortDialog();
        show(dialog, args);
        ListView list = dialog.getListView();
        assertEquals(1, list.getCheckedItemPosition());
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, host.position);
        assertFalse(dialog.isAdded());

        FragmentActivity bare = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        try {
            SortDialog orphan = new SortDialog();
            orphan.setArguments(new Bundle());
            bare.getSupportFragmentManager().beginTransaction().add(orphan, "x").commitNow();
            fail("a host without the listener can't take the dialog");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void filterPanelBuildsRowsByTypeAndSubmitsTheChoice() {
        FilterAdapter adapter = FilterAdapterSingleton.getInstance(FilterAdapterSingleton.DEAL, host);
        adapter.setData(new Gson().<List<Filter>>fromJson("["
                + "{\"name\":\"免预约\",\"key\":\"nobooking\",\"type\":\"checkbox\",\"values\":{\"1\":\"on\",\"0\":\"off\"}},"
                + "{\"name\":\"类型\",\"key\":\"kind\",\"type\":\"checklist\",\"values\":{\"\":\"全部\",\"a\":\"自助餐\",\"b\":\"双人套餐\"}},"
                + "{\"name\":\"价格\",\"key\":\"price\",\"type\":\"rangeselect\",\"values\":{\"0\":\"0\",\"50\":\"50\",\"100\":\"100\",\"max\":\"不限\"}}]",
                new TypeToken<List<Filter>>() { }.getType()));
        adapter.setQueryFilter(null);
        FilterDialog dialog = new FilterDialog();
        show(dialog, null);
        FrameLayout parent = new FrameLayout(host);
        parent.layout(0, 0, 1080, 1920);

        CheckedTextView box = (CheckedTextView) adapter.getView(0, null, parent).findViewById(R.id.filterSwitch);
        assertEquals("免预约", box.getText().toString());
        box.performClick();
        assertTrue(box.isChecked());

        InProportionGridLayout grid = (InProportionGridLayout) adapter.getView(1, null, parent);
        Button combo = findButton(grid, "双人套餐");
        combo.performClick();
        assertTrue(combo.isSelected());
        assertFalse(findButton(grid, "全部").isSelected());

        View range = adapter.getView(2, null, parent);
        range.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        range.layout(0, 0, 1080, range.getMeasuredHeight());
        RangeSeekBar bar = (RangeSeekBar) range.findViewById(R.id.seekbar);
        touch(bar, MotionEvent.ACTION_DOWN, 1070);
        touch(bar, MotionEvent.ACTION_UP, 620);

        dialog.done();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", host.filters.get("nobooking"));
        assertEquals("b", host.filters.get("kind"));
        assertEquals("0~100", host.filters.get("price"));
        assertFalse(dialog.isAdded());

        host.filters.clear();
        assertEquals("the listener got a copy", 3, adapter.getQueryFilter().size());
        box.performClick();
        assertNull(adapter.getQueryFilter().get("nobooking"));
    }

    @Test
    public void filterPanelShowsARowOfAnUnknownType() {
        FilterAdapter adapter = FilterAdapterSingleton.getInstance(FilterAdapterSingleton.DEAL, host);
        adapter.setData(new Gson().<List<Filter>>fromJson("["
                + "{\"name\":\"地铁\",\"key\":\"subway\",\"type\":\"slider\",\"values\":{\"1\":\"on\"}},"
                + "{\"name\":\"免预约\",\"key\":\"nobooking\",\"type\":\"checkbox\",\"values\":{\"1\":\"on\",\"0\":\"off\"}}]",
                new TypeToken<List<Filter>>() { }.getType()));
        adapter.setQueryFilter(null);
        FilterDialog dialog = new FilterDialog();
        show(dialog, null);

        ListView list = (ListView) dialog.getView().findViewById(R.id.list);
        assertEquals(2, list.getChildCount());
        assertEquals("免预约", ((CheckedTextView) list.getChildAt(1).findViewById(R.id.filterSwitch)).getText().toString());
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 20, 0));
    }

    private static Button findButton(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
                return (Button) child;
            }
            if (child instanceof ViewGroup) {
                Button found = findButton((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
