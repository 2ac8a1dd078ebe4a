/*
 * Binds Favorite items to list rows, showing a title chosen by type and a check box only in select
 * mode. Selection is kept as row positions. Every change calls notifyDataSetChanged so the visible
 * rows redraw. setData clears the selection, because positions from the old list do not carry
 * over.
 */
package com.sankuai.android.favorite.rx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sankuai.android.favorite.R;
import com.sankuai.android.favorite.rx.model.Favorite;
import com.sankuai.android.spawn.base.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Rows of favorites with their title; in select mode each row shows a check box and taps toggle it.
 */
public class FavoriteAdapter extends BaseListAdapter<Favorite> {

    private boolean selectMode;
    /**
     * A TreeSet keeps positions ascending, so getSelectedItems returns items in list order.
     */
    private final Set<Integer> selected = new TreeSet<Integer>();

    public FavoriteAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(List<Favorite> data) {
        selected.clear();
        super.setData(data);
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public void toggleSelected(int position) {
        // remove returns false when the position was not selected; it is then added, which toggles
        // it.
        if (!selected.remove(position)) {
            selected.add(position);
        }
        notifyDataSetChanged();
    }

    public void clearSelected() {
        selected.clear();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public List<Favorite> getSelectedItems() {
        List<Favorite> items = new ArrayList<Favorite>();
        for (int position : selected) {
            // Positions past the current count are skipped. For example, a selection {1, 5} over 3
            // items yields only item 1.
            if (position < getCount()) {
                items.add(getItem(position));
            }
        }
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, so every visible part is reset below.
        View view = convertView != null ? convertView : mInflater.inflate(R.layout.favorite_list_item, parent, false);
        CheckBox check = (CheckBox) view.findViewById(R.id.favorite_check);
        check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // The checked state comes from the set on each bind; otherwise a recycled row would keep
        // its old tick.
        check.setChecked(selected.contains(position));
        ((TextView) view.findViewById(R.id.favorite_title)).setText(titleOf(getItem(position)));
        return view;
    }

    private static String titleOf(Favorite f) {
        // A title is returned only when both the type and the matching model agree. A "poi"
        // favorite with a null poimodel gets "".
        if (f.dealmodel != null && "deal".equals(f.type)) {
            return f.dealmodel.title;
        } else if (f.poimodel != null && "poi".equals(f.type)) {
            return f.poimodel.name;
        } else if (f.articlemodel != null && "article".equals(f.type)) {
            return f.articlemodel.title;
        } else if (f.albummodel != null && "album".equals(f.type)) {
            return f.albummodel.title;
        }
        return "";
    }
}
