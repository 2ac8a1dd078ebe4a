/*
 * Fills the list selector from a fixed array of strings, with one row per entry. Each row is a
 * CategoryCheckableLayout that wraps an inflated sort_item view, and the row's string is shown in
 * that view's name text view.
 */
package com.meituan.android.base.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.android.base.ui.widget.CategoryCheckableLayout;
import com.sankuai.android.spawn.base.BaseListAdapter;

import java.util.Arrays;
import java.util.List;

public abstract class AbstractStringListSelectorDialogFragment extends
        AbstractListSelectorDialogFragment<String> {
    protected abstract String[] getListContent();

    @Override
    protected BaseListAdapter<String> createAdapter() {
        // Arrays.asList returns a fixed-size list backed by the array that getListContent returns.
        List<String> list = Arrays.asList(getListContent());
        return new BaseListAdapter<String>(getActivity(), list) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                // Only new rows are built here, and recycled rows are reused as they are. The
                // casts below therefore rely on convertView being a CategoryCheckableLayout made
                // by this adapter.
                if (view == null) {
                    View content = mInflater.inflate(R.layout.sort_item, null);
                    // Lets the inner content take its drawable state, such as checked, from the
                    // wrapping layout.
                    content.setDuplicateParentStateEnabled(true);

                    view = new CategoryCheckableLayout(getActivity());
                    ((CategoryCheckableLayout) view).addView(content);
                }
                // Text and background are set on every call, so a recycled row shows the item at
                // its current position.
                TextView nameTextView = (TextView) view.findViewById(R.id.name);
                nameTextView.setText(getItem(position));
                view.setBackgroundResource(R.drawable.bg_filter_selector);
                ((CategoryCheckableLayout) view).addStatesFromChildren();
                return view;
            }
        };
    }
}
