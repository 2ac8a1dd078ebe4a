/*
 * Builds the page's title bar in code, with no layout file: back and close labels at their text
 * width on either side, and the title filling the space between them. The page sets the title
 * through ITitleBar and can hide close.
 */
package com.dianping.titans.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.titans.ui.ITitleBar;

/**
 * The title bar of a web page: back, the page title, close.
 */
public class BaseTitleBar extends LinearLayout implements ITitleBar {

    public final TextView back;
    public final TextView title;
    public final TextView close;

    public BaseTitleBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        // 48dp is converted to pixels for this screen, e.g. 144 px at density 3. It is the bar's
        // minimum height and also the height of each of the three children.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        setMinimumHeight(height);
        back = text(context, "返回");
        title = text(context, "");
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity(Gravity.CENTER);
        close = text(context, "关闭");
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
        // Width 0 with weight 1 gives the title all the width the two labels leave, so a long
        // title is cut with an ellipsis instead of pushing close off the bar.
        addView(title, new LayoutParams(0, height, 1));
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
    }

    private static TextView text(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, 0, pad, 0);
        return view;
    }

    @Override
    public void setWebTitle(String text) {
        title.setText(text);
    }

    public void showClose(boolean show) {
        // GONE, unlike INVISIBLE, frees close's width, so the weighted title widens.
        close.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
