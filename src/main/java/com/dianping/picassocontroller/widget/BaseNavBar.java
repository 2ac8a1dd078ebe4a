/*
 * Builds a white horizontal title bar at least 48dp high. It holds a 48dp back icon, then a title
 * that fills the width left over, then a row of right-hand text items. The single-item a() fills
 * the title view. Both array calls rebuild the same right row through b(), so here the host's
 * right items and the bar's own right items are the same views. fill() is the shared step that
 * sets an item's text, its optional colour and its click listener. Shown or hidden is the only
 * state a() reads; setHidden and hideNavBar write it.
 */
package com.dianping.picassocontroller.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.picasso.R;
import com.dianping.picassocontroller.module.NavigatorModule;

/**
 * The box page's title bar: a back button that finishes the activity, the title, and the right
 * items the page sets (each a text view that calls the page's listener).
 */
public class BaseNavBar extends LinearLayout implements PicassoNavBar {
    private final ImageView backView;
    private final TextView titleView;
    private final LinearLayout rightItems;

    /**
     * Children are added back, title, then right items, which gives their left-to-right order; the
     * id lets the bar be found as R.id.pcs_nav.
     */
    public BaseNavBar(final Context context) {
        super(context);
        setId(R.id.pcs_nav);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        setMinimumHeight(dp(48));
        backView = new ImageView(context);
        backView.setImageResource(R.drawable.pcs_icon_back_black);
        backView.setPadding(dp(12), dp(12), dp(12), dp(12));
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is sent to onBackPressed only when the context is an Activity; any other
                // context ignores it.
                if (context instanceof Activity) {
                    ((Activity) context).onBackPressed();
                }
            }
        });
        addView(backView, new LayoutParams(dp(48), dp(48)));
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setGravity(Gravity.CENTER);
        // A width of 0 with weight 1 lets the title take all the space between the back icon and
        // the right items, centred within it.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightItems = new LinearLayout(context);
        addView(rightItems, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Converts dp to px, rounding half up: at density 2.625, dp(8) gives 21.0 + 0.5 = 21 and
     * dp(12) gives 31.5 + 0.5 = 32.
     */
    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setBackIconDrawable(Drawable drawable) {
        backView.setImageDrawable(drawable);
    }

    public void hideNavBar() {
        setHidden(true);
    }

    @Override
    public boolean a() {
        // True only for VISIBLE; setHidden uses GONE, never INVISIBLE.
        return getVisibility() == VISIBLE;
    }

    @Override
    public void setHidden(boolean hidden) {
        // GONE rather than INVISIBLE, so a hidden bar also gives up its height.
        setVisibility(hidden ? GONE : VISIBLE);
    }

    @Override
    public void a(NavigatorModule.NavItemArgument navItemArgument, OnClickListener onClickListener) {
        // A null argument clears the title text but keeps its colour, and the listener is still
        // set.
        fill(titleView, navItemArgument, onClickListener);
    }

    @Override
    public void a(NavigatorModule.NavItemArgument[] navItemArguments, OnClickListener onClickListener) {
        // Host right items land in the same row as the bar's own, replacing them.
        b(navItemArguments, onClickListener);
    }

    @Override
    public void b(NavigatorModule.NavItemArgument[] navItemArguments, OnClickListener onClickListener) {
        // Old items are cleared first, so each call replaces the row instead of appending; a null
        // array leaves the row empty.
        rightItems.removeAllViews();
        if (navItemArguments == null) {
            return;
        }
        for (int i = 0; i < navItemArguments.length; i++) {
            TextView item = new TextView(getContext());
            item.setPadding(dp(8), 0, dp(12), 0);
            item.setGravity(Gravity.CENTER);
            // The index (0, 1, …) is the only thing that tells apart items sharing one listener.
            item.setTag(i);
            fill(item, navItemArguments[i], onClickListener);
            rightItems.addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * A null argument gives null text. The colour changes only when titleColor is non-empty and
     * parses, otherwise the view keeps the colour it had. The listener is set in every case.
     */
    private static void fill(TextView view, NavigatorModule.NavItemArgument argument, OnClickListener onClickListener) {
        view.setText(argument == null ? null : argument.title);
        if (argument != null && !TextUtils.isEmpty(argument.titleColor)) {
            try {
                // Color.parseColor throws IllegalArgumentException on text it can't read; that is
                // swallowed so the old colour stays.
                view.setTextColor(Color.parseColor(argument.titleColor));
            } catch (IllegalArgumentException ignored) {
            }
        }
        view.setOnClickListener(onClickListener);
    }

    @Override
    public void setShadowColor(int shadowColor) {
    }
}
