/*
 * Bottom dialog that lists extra login entries as a vertical stack of text rows. Callers build it
 * through newInstance, so the entries travel in the fragment arguments as Parcelable ItemData;
 * they then register an ItemSelectListener and show it. onCreate restores the entries, and
 * onViewCreated adds one row per entry with position-dependent backgrounds and dividers. A row tap
 * goes to the listener, while the background and cancel views dismiss with animation.
 */
package com.meituan.passport.mtui.oauth;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.passport.dialogs.BottomDialogFragment;
import com.meituan.passport.mtui.R;

import java.util.ArrayList;
import java.util.List;

public class OAuthDialogFragment extends BottomDialogFragment {
    private ArrayList<ItemData> itemDataList;
    private ItemSelectListener itemSelectListener;
    private LayoutInflater inflater;


    /**
     * The list is stored in the arguments under "data", so the entries come back from the bundle
     * if the fragment is recreated; data must be non-null.
     */
    public static OAuthDialogFragment newInstance(List<ItemData> data) {
        OAuthDialogFragment fragment = new OAuthDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("data", new ArrayList<>(data));
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setItemSelectListener(ItemSelectListener oAuthDialogFragment) {
        itemSelectListener = oAuthDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            itemDataList = arguments.getParcelableArrayList("data");
        } else {
            itemDataList = new ArrayList<>();
        }

        // Kept in a field because createItemView, called from onViewCreated, uses this inflater
        // rather than the one passed to createContent.
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected View createContent(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.passport_fragment_dialog_other_more, parent, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout layout = view.findViewById(R.id.passport_more_other);
        // Example with three entries: row 0 gets the start background, then a divider and row 1
        // with no background set, then a divider and row 2 with the end background. A single entry
        // gets the single background and no divider.
        int size = itemDataList.size();

        int i = 0;
        for (ItemData item : itemDataList) {
            View itemView = createItemView(item.getName(), layout);
            if (1 == size) {
                itemView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.passport_more_other_login_single_bg_selector));
            } else {
                if (i == 0) {
                    itemView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.passport_more_other_login_start_bg_selector));
                } else if (i == size - 1) {
                    itemView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.passport_more_other_login_end_bg_selector));
                    // A divider is inserted before every row but the first, so dividers sit only
                    // between rows.
                    layout.addView(createDivider(), startEnterAnimation());
                } else {
                    layout.addView(createDivider(), startEnterAnimation());
                }
            }

            // Selecting a row does not dismiss the dialog; the listener decides that.
            itemView.setOnClickListener(v -> onItemClicked(item, v));
            layout.addView(itemView);
            i++;
        }

        view.findViewById(R.id.passport_more_other_bg).setOnClickListener(this::onBackgroundClick);
        view.findViewById(R.id.passport_more_other_cancel).setOnClickListener(this::onCancelClick);
    }

    /**
     * Without a listener, a tap does nothing.
     */
    void onItemClicked(ItemData itemData, View itemView) {
        if (itemSelectListener != null) {
            itemSelectListener.onItemSelected(this, itemData);
        }
    }

    void onCancelClick(View cancelButton) {
        dismissWithAnimation();
    }

    void onBackgroundClick(View backgroundView) {
        dismissWithAnimation();
    }

    private View createItemView(String name, ViewGroup container) {
        TextView itemView = (TextView) inflater.inflate(R.layout.passport_oauth_more_item, container, false);
        itemView.setText(name);
        return itemView;
    }

    private LinearLayout.LayoutParams startEnterAnimation() {
        // Divider layout params: full width, 1 pixel high.
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
    }

    private View createDivider() {
        View divider = new View(getContext());
        divider.setBackgroundColor(Color.parseColor("#C74D4D4D"));
        return divider;
    }


    /**
     * Row entry: type is handed back to the listener, and name is the row text.
     */
    public static class ItemData implements Parcelable {
        String type;
        String name;

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public static ItemData create(String type, String name) {
            ItemData data = new ItemData();
            data.type = type;
            data.name = name;
            return data;
        }


        private ItemData() {
        }

        /**
         * Reads in the order writeToParcel writes, type then name; changing one side alone would
         * swap or corrupt the fields.
         */
        protected ItemData(Parcel in) {
            type = in.readString();
            name = in.readString();
        }

        public static final Creator<ItemData> CREATOR = new Creator<ItemData>() {
            @Override
            public ItemData createFromParcel(Parcel in) {
                return new ItemData(in);
            }

            @Override
            public ItemData[] newArray(int size) {
                return new ItemData[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeString(name);
        }
    }

    public interface ItemSelectListener {
        void onItemSelected(DialogFragment dialog, ItemData itemData);
    }
}
