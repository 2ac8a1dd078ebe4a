/*
 * Lays out a horizontal row of login-option buttons inside a given LinearLayout and reports which
 * option the user taps. build() picks a LayoutType from the item count, clears the container, then
 * adds spacer views around fixed-size icon buttons. With more than four items only the first three
 * are shown plus a "more" button, and getMoreItems() then returns the hidden rest. Taps are
 * forwarded to the registered OAuthItemListener.
 */
package com.meituan.passport.mtui.oauth;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.passport.mtui.R;
import com.meituan.passport.pojo.OAuthItem;
import com.meituan.passport.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class OAuthButtonBar {
    private LinearLayout container;
    private List<OAuthItem> items;
    private OAuthItemListener itemListener;

    private Context context;
    private LayoutType layoutType;

    /**
     * The list is copied, so later changes to the caller's list do not affect the bar, and null
     * becomes an empty list; container must be non-null because its Context is read here.
     */
    public OAuthButtonBar(List<OAuthItem> items, LinearLayout container) {
        if (items != null) {
            this.items = new ArrayList<>(items);
        } else {
            this.items = new ArrayList<>();
        }
        this.container = container;
        initContext();
    }

    public OAuthButtonBar setItemListener(OAuthItemListener listener) {
        itemListener = listener;
        return this;
    }

    private void initContext() {
        context = container.getContext();
    }

    private Context getContext() {
        return context;
    }

    @MainThread
    public OAuthButtonBar build() {
        layoutType = computeLayoutType();
        renderLayout(layoutType);
        return this;
    }

    public List<OAuthItem> getMoreItems() {
        List<OAuthItem> items = null;
        // Returns null for every layout except MORE_FOUR. For six items it returns an unmodifiable
        // view of items 3 to 5, the three not shown in the row.
        if (layoutType == LayoutType.MORE_FOUR && this.items != null && this.items.size() > 3) {
            items = Collections.unmodifiableList(this.items.subList(3, this.items.size()));
        }
        return items;
    }


    private LayoutType computeLayoutType() {
        int size = items != null ? items.size() : 0;
        return LayoutType.forCount(size);
    }

    private void renderLayout(LayoutType type) {
        container.removeAllViews();
        switch (type) {
            case ZERO:
                break;
            case LESS_TWO: {
                // Both widths are 0 with heights matching the parent, so width is shared by
                // weight. These params are passed swapped relative to their names: weight 96 goes
                // to the two edge spacers and 77 to the gap. For two items the row is spacer(96),
                // item, spacer(77), item, spacer(96).
                LinearLayout.LayoutParams spacerTwoParams = new LinearLayout.LayoutParams(0, -1, 96);
                LinearLayout.LayoutParams spacerEdgeParams = new LinearLayout.LayoutParams(0, -1, 77);
                addItemsToLayout(container, Collections.unmodifiableList(items), spacerEdgeParams, spacerTwoParams);
            }
            break;
            case THREE_OR_FOUR:
            case MORE_FOUR: {
                // The two edge spacers share leftover width equally, centring the row, while gaps
                // between buttons stay fixed at 40dp.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1, 1);
                LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(Utils.dp2px(getContext(), 40.0F), -1);
                List<OAuthItem> list;
                if (type == LayoutType.THREE_OR_FOUR) {
                    list = new ArrayList<>(items);
                } else {
                    // first three items, the rest goes behind the "more" button
                    list = new ArrayList<>(items.subList(0, 3));
                    // Appended as a fourth entry, so a MORE_FOUR row always shows exactly four
                    // buttons.
                    list.add(createMoreItem());
                }
                addItemsToLayout(container, Collections.unmodifiableList(list), spacerParams, params);
            }
            break;
        }

    }

    /**
     * For n items this adds 2n+1 views: an edge spacer, the items with a gap spacer between
     * neighbours, and a closing edge spacer. The same LayoutParams objects are reused for several
     * spacers.
     */
    private void addItemsToLayout(LinearLayout target, List<OAuthItem> list, LinearLayout.LayoutParams spacerParams, LinearLayout.LayoutParams params) {
        target.addView(createSpacer(), params);
        for (int i = 0; i < list.size(); i++) {
            OAuthItem item = list.get(i);
            LinearLayout.LayoutParams layoutParams = createItemParams();
            target.addView(createItemView(item), layoutParams);
            if (i < list.size() - 1) {
                target.addView(createSpacer(), spacerParams);
            }
        }

        target.addView(createSpacer(), params);
    }

    @NonNull
    private LinearLayout.LayoutParams createItemParams() {
        // The 0 width from the constructor is overwritten, so each button is a fixed 73dp square.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -1);
        layoutParams.width = Utils.dp2px(getContext(), 73.0F);
        layoutParams.height = Utils.dp2px(getContext(), 73.0F);
        return layoutParams;
    }

    private OAuthItem createMoreItem() {
        return new OAuthItem("more", "", R.drawable.passport_more_button_selector);
    }

    private View createSpacer() {
        return new View(getContext());
    }


    private View createItemView(OAuthItem itemData) {
        TextView button = new TextView(getContext());
        // A 54dp icon is drawn above the name, and the view's tag is the item's type.
        Drawable top = ContextCompat.getDrawable(getContext(), itemData.imageRes);
        int size = Utils.dp2px(getContext(), 54.0F);
        top.setBounds(0, 0, size, size);
        button.setCompoundDrawables(null, top, null, null);
        button.setText(itemData.name);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        button.setTextColor(Color.parseColor("#999999"));
        button.setGravity(Gravity.CENTER_HORIZONTAL);
        button.setCompoundDrawablePadding(Utils.dp2px(getContext(), 5.0F));
        button.setOnClickListener(ButtonClickListener.create(this, itemData));
        button.setTag(itemData.type);
        return button;
    }

    public interface OAuthItemListener {
        void onItemSelected(OAuthItem itemData);
    }

    void onItemClicked(OAuthItem itemData, View button) {
        // With no listener registered, a click is silently ignored.
        if (itemListener != null) {
            itemListener.onItemSelected(itemData);
        }
    }

    public enum LayoutType {
        ZERO("0个"),
        LESS_TWO("少于等于2个"),
        THREE_OR_FOUR("3个或者4个"),
        MORE_FOUR("多于4个");

        String label;

        LayoutType(String label) {
            this.label = label;
        }

        /**
         * Thresholds: 0 gives ZERO, 1–2 gives LESS_TWO, 3–4 gives THREE_OR_FOUR, 5 or more gives
         * MORE_FOUR.
         */
        static LayoutType forCount(int count) {
            if (count == 0) {
                return ZERO;
            } else if (count <= 2) {
                return LESS_TWO;
            } else if (count <= 4) {
                return THREE_OR_FOUR;
            } else {
                // more four
                return MORE_FOUR;
            }
        }
    }
}
