package com.dianping.picassocontroller.widget;

import android.view.View;

import com.dianping.picassocontroller.module.NavigatorModule;

/**
 * The title bar a page host lends to its page: a() tells whether it is shown; a(item) sets the
 * title item, a(items) the right items of the host's bar and b(items) those of its own bar.
 */
public interface NavBar {
    boolean a();

    void setHidden(boolean hidden);

    void a(NavigatorModule.NavItemArgument navItemArgument, View.OnClickListener onClickListener);

    void a(NavigatorModule.NavItemArgument[] navItemArguments, View.OnClickListener onClickListener);

    void b(NavigatorModule.NavItemArgument[] navItemArguments, View.OnClickListener onClickListener);

    void setShadowColor(int shadowColor);

    void setBackgroundColor(int color);
}
