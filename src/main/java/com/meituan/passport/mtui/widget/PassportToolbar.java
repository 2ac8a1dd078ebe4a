/*
 * A Toolbar whose back arrow calls onBackPressed on the hosting activity, and whose single text
 * menu is created on first use and reused by later calls.
 */
package com.meituan.passport.mtui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.meituan.passport.mtui.R;

/**
 * The toolbar of the passport pages: a back arrow that leaves the screen, and one text menu at its
 * end.
 */
public class PassportToolbar extends Toolbar {
    private TextView menuView;

    public PassportToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNavigationIcon(R.drawable.passport_actionbar_back);
        setNavigationOnClickListener(v -> {
            // When the context is not an Activity, for example a wrapper, a tap on the arrow does
            // nothing.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        });
    }

    public void setBackImageColor(int color) {
        Drawable icon = getNavigationIcon();
        if (icon != null) {
            // mutate() gives this icon its own state, so the tint does not spread to other
            // drawables loaded from the same resource; with no icon the call is skipped.
            icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public void setMenu(@StringRes int text, View.OnClickListener listener) {
        menu().setText(text);
        // menu() has just created or returned menuView, so it is not null here.
        menuView.setOnClickListener(listener);
    }

    public void setMenuTextColor(int color) {
        menu().setTextColor(color);
    }

    private TextView menu() {
        if (menuView == null) {
            menuView = new TextView(getContext());
            // 12 dp converted to pixels: on a screen of density 2.0 the padding is 24 px, with
            // fractions truncated toward zero.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            menuView.setPadding(padding, 0, padding, 0);
            menuView.setGravity(Gravity.CENTER);
            // END gravity in Toolbar.LayoutParams puts the menu at the trailing edge, and the
            // MATCH_PARENT height lets CENTER gravity center the text vertically.
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        }
        return menuView;
    }
}
