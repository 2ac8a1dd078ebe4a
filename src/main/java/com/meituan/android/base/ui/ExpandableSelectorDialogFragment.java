/*
 * Shows a two-list selector dialog: a group list and a child list whose contents depend on the
 * group clicked, and reports the final pick to a host found when the dialog attaches. onAttach
 * looks up a required selection listener and two optional text-color listeners, checking the
 * parent fragment, then the target fragment, then the activity. onCreate reads the preselected
 * group and child, and whether children are shown, from the arguments. onViewCreated binds both
 * lists to the subclass's ExpandableAdapter and applies the initial checks. A click either expands
 * a group into the child list, or reports a group or child pick and closes through removeSelf,
 * which also notifies the color listeners. Checked positions and child-list visibility are saved
 * and restored when the dialog is recreated.
 */
package com.meituan.android.base.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可以收缩的两级列表dialog，该dialog承载者需要实现ItemSelectedListener
 */
public abstract class ExpandableSelectorDialogFragment extends AbsoluteDialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Argument keys read in onCreate and onCreateView. A missing group or child defaults to -1 and
     * a missing showChild to true. A missing height falls back to 60% of the screen height.
     */
    public static final String ARG_CHECKED_GROUP = "checkedGroup";
    public static final String ARG_CHECKED_CHILD = "checkedChild";
    public static final String ARG_SHOW_CHILD = "showChild";
    public static final String ARG_HEIGHT = "dialog_height";

    /**
     * Bundle keys written in onSaveInstanceState and read back in onViewStateRestored.
     */
    private static final String STATE_GROUPLIST_CHECKED_POSITION = "groupListCheckedPosition";
    private static final String STATE_CHILDLIST_CHECKED_POSITION = "childListCheckedPosition";
    private static final String STATE_CHILD_VISIBILITY = "childVisibility";

    /**
     * Starts as a no-op listener, and onDetach resets it to one, so a click outside the attached
     * period still has a listener to call.
     */
    private ItemSelectedListener listener = new DumbItemSelectedListener();
    private PoibuttonTextColorChangeListener titileChange = null;
    private DealListTabTextColorChangeListener dealTabTitleChange = null;
    /**
     * The originally selected positions, with -1 meaning none. checkedGroup is updated when a leaf
     * group is reported. Both are compared against clicks so that an unchanged selection is not
     * reported again.
     */
    private int checkedGroup;
    private int checkedChild;
    private boolean showChild;
    protected ListView groupListView;
    protected ListView childListView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getParentFragment() instanceof PoibuttonTextColorChangeListener) {
            titileChange = (PoibuttonTextColorChangeListener) getParentFragment();
        } else if (getTargetFragment() instanceof PoibuttonTextColorChangeListener) {
            titileChange = (PoibuttonTextColorChangeListener) getTargetFragment();
        } else if (activity instanceof PoibuttonTextColorChangeListener) {
            titileChange = (PoibuttonTextColorChangeListener) activity;
        }
        if (getParentFragment() instanceof DealListTabTextColorChangeListener) {
            dealTabTitleChange = (DealListTabTextColorChangeListener) getParentFragment();
        } else if (getTargetFragment() instanceof DealListTabTextColorChangeListener) {
            dealTabTitleChange = (DealListTabTextColorChangeListener) getTargetFragment();
        } else if (activity instanceof DealListTabTextColorChangeListener) {
            dealTabTitleChange = (DealListTabTextColorChangeListener) activity;
        }

        if (getParentFragment() instanceof ItemSelectedListener) {
            listener = (ItemSelectedListener) getParentFragment();
        } else if (getTargetFragment() instanceof ItemSelectedListener) {
            listener = (ItemSelectedListener) getTargetFragment();
        } else if (activity instanceof ItemSelectedListener) {
            listener = (ItemSelectedListener) activity;
        } else {
            throw new IllegalStateException("Activity, parent fragment or target fragment must implement ItemSelectedListener.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = new DumbItemSelectedListener();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (parent == groupListView) {
            groupListView.setItemChecked(position, true);
            // A group with children, while child display is enabled, only expands: the child list
            // gets that group's adapter and the dialog stays open. Re-expanding the originally
            // checked group re-checks the original child.
            if (getExpandableAdapter().hasChild(position) && showChild) {
                childListView.setVisibility(View.VISIBLE);
                childListView.setAdapter(getExpandableAdapter().getChildAdapter(position));
                if (position == checkedGroup && checkedChild != -1) {
                    childListView.setItemChecked(checkedChild, true);
                }
                return;
            } else if (checkedGroup != position) {
                listener.onGroupSelected(this, groupListView.getAdapter().getItem(position));
                checkedGroup = position;
            }
        } else {
            // A child click reports the currently checked group together with the child, unless
            // both match the original selection. With an original selection of 2/1, clicking group
            // 2 and then child 1 reports nothing, while child 3 is reported.
            int groupItemCheckedPosition = groupListView.getCheckedItemPosition();
            if (groupItemCheckedPosition != checkedGroup || position != checkedChild) {
                listener.onChildSelected(this, groupListView.getAdapter().getItem(groupItemCheckedPosition),
                        childListView.getAdapter().getItem(position));
            }
        }
        // Reached on every click except a group expansion, so any final pick closes the dialog.
        removeSelf();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            checkedGroup = getArguments().getInt(ARG_CHECKED_GROUP, -1);
            checkedChild = getArguments().getInt(ARG_CHECKED_CHILD, -1);
            showChild = getArguments().getBoolean(ARG_SHOW_CHILD, true);
        } else {
            checkedGroup = checkedChild = -1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View expandableSelectorDialogView = inflater.inflate(R.layout.fragment_dialog_expandable, null);
        LinearLayout listContainer = (LinearLayout) expandableSelectorDialogView.findViewById(R.id.list_container);
        int height = 0;
        int maxHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        if (getArguments() != null && getArguments().containsKey(ARG_HEIGHT)) {
            height = getArguments().getInt(ARG_HEIGHT, -1);
        } else if (maxHeight > 0) {
            height = (int) (maxHeight * 0.6);
        } else {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        listContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return expandableSelectorDialogView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        groupListView = (ListView) view.findViewById(R.id.group_list);
        childListView = (ListView) view.findViewById(R.id.child_list);
        updateGroupAndChildListViewWeight();
        groupListView.setOnItemClickListener(this);
        childListView.setOnItemClickListener(this);
        // Tapping the block_filter view closes the dialog without reporting a selection.
        view.findViewById(R.id.block_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelf();
            }
        });

        if (!showChild) {
            childListView.setVisibility(View.GONE);
        }
        groupListView.setAdapter(getExpandableAdapter().getGroupListAdapter());

        if (savedInstanceState == null) {
            initCheckState(checkedGroup, checkedChild);
        }
    }

    /**
     * Hook for subclasses to change how the two lists split the width. The default gives both
     * lists equal width.
     */
    protected void updateGroupAndChildListViewWeight() {
        setGroupAndChildListViewWeight(1, 1);
    }

    /**
     * Width 0 with a weight makes the LinearLayout share the row in proportion, so weights 1 and 2
     * give the child list two thirds. Both list fields must already be found, because both are
     * dereferenced.
     */
    protected void setGroupAndChildListViewWeight(int groupListWeight, int childListWeight) {
        groupListView.setLayoutParams(new LinearLayout.LayoutParams(0,
                ListView.LayoutParams.MATCH_PARENT, groupListWeight));
        childListView.setLayoutParams(new LinearLayout.LayoutParams(0,
                ListView.LayoutParams.MATCH_PARENT, childListWeight));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        groupListView.setAdapter(null);
        childListView.setAdapter(null);
        groupListView.setOnItemClickListener(null);
        childListView.setOnItemClickListener(null);
        groupListView = null;
        childListView = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (groupListView == null || childListView == null) {
            return;
        }

        outState.putInt(STATE_GROUPLIST_CHECKED_POSITION, groupListView.getCheckedItemPosition());
        outState.putInt(STATE_CHILDLIST_CHECKED_POSITION, childListView.getCheckedItemPosition());
        outState.putInt(STATE_CHILD_VISIBILITY, childListView.getVisibility());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState == null) {
            initCheckState(checkedGroup, checkedChild);
            return;
        }
        initCheckState(savedInstanceState.getInt(STATE_GROUPLIST_CHECKED_POSITION),
                savedInstanceState.getInt(STATE_CHILDLIST_CHECKED_POSITION));
        childListView.setVisibility(savedInstanceState.getInt(STATE_CHILD_VISIBILITY));
    }

    /**
     * Scrolls to and checks the group. If that group has children, it loads the group's child
     * adapter, shows the child list, then scrolls to and checks the child. A group of -1 skips the
     * child part. hasChild is asked without regard to showChild.
     */
    private void initCheckState(int groupCheckedPosition, int childCheckedPosition) {
        groupListView.setSelection(groupCheckedPosition);
        groupListView.setItemChecked(groupCheckedPosition, true);
        if (groupCheckedPosition != -1 && getExpandableAdapter().hasChild(groupCheckedPosition)) {
            ListAdapter childAdapter = getExpandableAdapter().getChildAdapter(groupCheckedPosition);
            childListView.setAdapter(childAdapter);
            childListView.setVisibility(View.VISIBLE);
            childListView.setSelection(childCheckedPosition);
            childListView.setItemChecked(childCheckedPosition, true);
        }
    }

    /**
     * Called on each group click and each check-state setup; the result is not cached here.
     */
    protected abstract ExpandableAdapter getExpandableAdapter();

    /**
     * Supplies the group adapter and one child adapter per group. After setExpandable(false),
     * hasChild returns false for every position, so each group acts as a leaf and is reported
     * directly.
     */
    public abstract static class ExpandableAdapter {
        public static final String EXPANDABLE_KEY = "expandable_key";

        private boolean expandable = true;

        public void setExpandable(boolean expandable) {
            this.expandable = expandable;
        }

        public boolean hasChild(int position) {
            return this.expandable ? hasExpandableChild(position) : false;
        }

        public abstract boolean hasExpandableChild(int position);

        public abstract ListAdapter getGroupListAdapter();

        public abstract ListAdapter getChildAdapter(int position);
    }

    @Override
    public void removeSelf() {
        if (titileChange != null) {
            titileChange.onButtonTextColorChange();
        }
        if (dealTabTitleChange != null) {
            dealTabTitleChange.onButtonTextColorChange();
        }
        super.removeSelf();
    }

    public interface ItemSelectedListener {

        void onGroupSelected(ExpandableSelectorDialogFragment expandableSelectorDialogFragment, Object groupItem);

        void onChildSelected(ExpandableSelectorDialogFragment expandableSelectorDialogFragment,
                             Object groupItem, Object childItem);
    }

    /**
     * No-op listener used before attach and after detach, so onItemClick never has to check for
     * null.
     */
    public static class DumbItemSelectedListener implements ItemSelectedListener {

        @Override
        public void onGroupSelected(ExpandableSelectorDialogFragment expandableSelectorDialogFragment,
                                    Object groupItem) {
        }

        @Override
        public void onChildSelected(ExpandableSelectorDialogFragment expandableSelectorDialogFragment,
                                    Object groupItem, Object childItem) {
        }
    }


    /**
     * Both interfaces declare the same method. A host implementing either one is notified in
     * removeSelf, and a host implementing both is notified twice.
     */
    public interface PoibuttonTextColorChangeListener {
        public void onButtonTextColorChange();
    }

    public interface DealListTabTextColorChangeListener {
        public void onButtonTextColorChange();
    }
}
