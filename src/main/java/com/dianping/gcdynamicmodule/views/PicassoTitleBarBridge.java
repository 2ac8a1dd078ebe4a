/*
 * Adapts the Picasso navigation-bar interface onto an AgentBridge title bar. Visibility queries
 * and toggles, the custom title view, the right-side item lists and the background color all
 * delegate to the agent or its title bar. Each item is a NavigationItemView built from a
 * NavItemArgument; the items share one click listener and carry their array index under the
 * id_picasso_index tag.
 */
package com.dianping.gcdynamicmodule.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.dianping.agentsdk.framework.AgentBridge;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.R;
import com.dianping.picassocontroller.module.NavigatorModule;
import com.dianping.picassocontroller.widget.NavigationItemView;

public class PicassoTitleBarBridge implements com.dianping.picassocontroller.widget.PicassoNavBar {
    Context context;
    AgentBridge agent;

    public PicassoTitleBarBridge(Context context, AgentBridge agent) {
        this.context = context;
        this.agent = agent;
    }


    @Override
    public boolean a() {
        // Returns false when the agent has no title bar.
        return agent.getScTitleBar() != null ? agent.getScTitleBar().isShowing() : false;
    }

    @Override
    public void setHidden(boolean hidden) {
        if (hidden) {
            agent.hideTitlebar();
        } else {
            agent.showTitlebar();
        }
    }

    @Override
    public void a(NavigatorModule.NavItemArgument navItemArgument, View.OnClickListener onClickListener) {
        NavigationItemView naviItem = new NavigationItemView(context);
        naviItem.setItem(navItemArgument);
        naviItem.setOnClickListener(onClickListener);
        agent.setTitleCustomView(naviItem, true, true);
    }

    @Override
    public void a(NavigatorModule.NavItemArgument []navItemArguments, View.OnClickListener onClickListener) {
        // A null or empty array leaves the existing right items untouched; otherwise they are all
        // removed first.
        if (navItemArguments == null || navItemArguments.length == 0) {
            return;
        }

        agent.removeAllRightViewItem();
        LinearLayout.LayoutParams tempLayoutPar = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tempLayoutPar.leftMargin = PicassoUtils.dip2px(context, 8.0f);
        // Items are added right to left, each tagged with its index
        for (int i = navItemArguments.length - 1; i >= 0; i--) {
            NavigationItemView naviItem = new NavigationItemView(context);
            naviItem.setOnClickListener(onClickListener);
            naviItem.setTag(R.id.id_picasso_index, i);
            naviItem.setItem(navItemArguments[i]);
            agent.addRightViewItem(naviItem, String.valueOf(i), onClickListener);
        }
    }

    @Override
    public void b(NavigatorModule.NavItemArgument []navItemArguments, View.OnClickListener onClickListener) {
        if (navItemArguments == null || navItemArguments.length == 0) {
            return;
        }

        // Returns with no change when the agent is not a TitleBarProvider or its title bar is
        // null.
        if (!(agent instanceof com.dianping.shield.component.widgets.TitleBarProvider)) {
            return;
        }

        com.dianping.shield.component.widgets.ShieldTitleBar element = ((com.dianping.shield.component.widgets.TitleBarProvider) agent).getScTitleBar();
        if (element == null) return;
        element.removeAllRightViewItem();
        LinearLayout.LayoutParams tempLayoutPar = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tempLayoutPar.leftMargin = PicassoUtils.dip2px(context, 8.0f);
        for (int i = navItemArguments.length - 1; i >= 0; i--) {
            NavigationItemView naviItem = new NavigationItemView(context);
            naviItem.setOnClickListener(onClickListener);
            naviItem.setTag(R.id.id_picasso_index, i);
            naviItem.setItem(navItemArguments[i]);
            element.addRightViewItem(naviItem, String.valueOf(i), onClickListener);
        }
    }

    @Override
    public void setShadowColor(int shadowColor) {

    }

    @Override
    public void setBackgroundColor(int color) {
        // Wraps the color in a ColorDrawable for the agent's title bar background.
        agent.setTitlebarBackground(new ColorDrawable(color));
    }
}
