/*
 * Single-list filter dialog. The host that receives results is looked up at attach, and the list
 * is filled from the subclass's FilterAdapter. submit hands back the adapter's current QueryFilter
 * and closes the dialog, while resetFilter clears every choice. Subclasses call submit or
 * resetFilter from their own controls.
 */
package com.meituan.android.base.ui.filter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.meituan.android.base.ui.AbsoluteDialogFragment;
import com.meituan.android.base.ui.R;
import com.sankuai.meituan.model.datarequest.QueryFilter;

/*** 可以收缩的一级列表dialog */
public abstract class AbstractFilterDialogFragment extends AbsoluteDialogFragment {

    private OnFilterSelectedListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getParentFragment() instanceof OnFilterSelectedListener) {
            listener = (OnFilterSelectedListener) getParentFragment();
        } else if (getTargetFragment() instanceof OnFilterSelectedListener) {
            listener = (OnFilterSelectedListener) getTargetFragment();
        } else if (activity instanceof OnFilterSelectedListener) {
            listener = (OnFilterSelectedListener) activity;
        } else {
            throw new IllegalStateException("TargetFragment must implement OnFilterSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener  = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View filterListView = inflater.inflate(R.layout.layout_filter_list, container, false);
        ListView listView = (ListView) filterListView.findViewById(R.id.list);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (getArguments() != null) {
            height = getArguments().getInt("height", -2);
        }
        listView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height));
        return filterListView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
        }
        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(getFilterAdapter());
    }

    /**
     * Reports whatever getQueryFilter builds from the adapter's current state, then closes the
     * dialog even when there is no listener.
     */
    protected void submit() {
        if (listener != null) {
            listener.onFilterSelected(getFilterAdapter().getQueryFilter());
        }
        removeSelf();
    }

    /**
     * setQueryFilter(null) leaves the adapter holding a new empty filter. Notifying the adapter
     * redraws every row, so the views show no choices.
     */
    protected void resetFilter() {
        getFilterAdapter().setQueryFilter(null);
        getFilterAdapter().notifyDataSetChanged();
    }

    protected abstract FilterAdapter getFilterAdapter();



    public interface OnFilterSelectedListener {
        public void onFilterSelected(QueryFilter filters);
    }

}
