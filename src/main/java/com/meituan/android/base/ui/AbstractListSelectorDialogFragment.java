/*
 * Shows a single-choice list inside a dialog fragment, with the adapter supplied by a subclass
 * through createAdapter. onAttach reads the index to preselect from the arguments and finds a
 * listener, and onViewCreated wires up the list and checks that index once layout has run. A tap
 * on an item reports its position to the listener and then calls removeSelf. A tap on the
 * block_filter view calls removeSelf without reporting anything.
 */
package com.meituan.android.base.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sankuai.android.spawn.base.BaseListAdapter;

public abstract class AbstractListSelectorDialogFragment<T> extends AbsoluteDialogFragment implements
        AdapterView.OnItemClickListener {

    /**
     * Argument key for the index to check, stored as a long; if the key is missing, getLong
     * returns 0.
     */
    public static final String ARG_CURRENT_SORT_ITEM = "currentSortItem";
    private OnItemSelectedListener onItemClickListener;
    private long currentSelectedItem;
    private ListView listView;

    public interface OnItemSelectedListener {
        void onItemSelected(AbstractListSelectorDialogFragment fragment, int position);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // getArguments() must be non-null at this point, so arguments have to be set before the
        // fragment attaches.
        currentSelectedItem = getArguments().getLong(ARG_CURRENT_SORT_ITEM);

        // The parent fragment takes precedence over the target fragment, which takes precedence
        // over the activity; if none of them implements the interface, attaching fails with
        // IllegalStateException.
        if (getParentFragment() instanceof OnItemSelectedListener) {
            onItemClickListener = (OnItemSelectedListener) getParentFragment();
        } else if (getTargetFragment() instanceof OnItemSelectedListener) {
            onItemClickListener = (OnItemSelectedListener) getTargetFragment();
        } else if (activity instanceof OnItemSelectedListener) {
            onItemClickListener = (OnItemSelectedListener) activity;
        } else {
            throw new IllegalStateException("Activity, parent fragment or target fragment must "
                    + "implement ItemSelectedListener.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the host is not referenced after detach; onItemClick checks for null before
        // using it.
        onItemClickListener = null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.filter_single_list, null);
    }

    protected ListView getListView() {
        return listView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.filter_list);
        listView.setOnItemClickListener(this);

        listView.setAdapter(createAdapter());

        // Checking is posted to the list's queue so it runs after the adapter is set and the view
        // has been laid out. isAdded skips it if the fragment has been removed by then, and the
        // long index is narrowed to int.
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    listView.setItemChecked((int) currentSelectedItem, true);
                }
            }
        });
        view.findViewById(R.id.block_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelf();
            }
        });
    }

    protected abstract BaseListAdapter<T> createAdapter();

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final
            long id) {
        // The listener is notified first, and removeSelf then runs whether or not a listener is
        // set.
        if (onItemClickListener != null) {
            onItemClickListener.onItemSelected(this, position);
        }

        removeSelf();
    }
}
