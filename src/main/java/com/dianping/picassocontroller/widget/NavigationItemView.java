package com.dianping.picassocontroller.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.dianping.picasso.PicassoUtils;
import com.dianping.picassocontroller.module.NavigatorModule;

/**
 * One item of a page's title bar: its title, in its colour.
 */
public class NavigationItemView extends TextView {

    public NavigationItemView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
        int padding = PicassoUtils.dip2px(context, 8);
        setPadding(padding, 0, padding, 0);
    }

    public void setItem(NavigatorModule.NavItemArgument item) {
        setText(item.title);
        setTextColor(PicassoUtils.isValidColor(item.titleColor) ? Color.parseColor(item.titleColor) : Color.BLACK);
        setVisibility(TextUtils.isEmpty(item.title) ? GONE : VISIBLE);
    }
}
