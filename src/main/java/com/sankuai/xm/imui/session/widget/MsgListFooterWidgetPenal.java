/*
 * Container below the message list that installs the session's footer widgets. loadWidgets takes
 * the SessionWidgets of type 2 or 3 from SessionConfigProvider and installs them into the host. It
 * falls back to a single ForwardByOneWidget when none match but multi-select menus are configured.
 * hasWidgetOfType checks the installed widgets by type.
 */
package com.sankuai.xm.imui.session.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.imui.common.widget.BaseWidget;
import com.sankuai.xm.imui.common.widget.WidgetContainer;
import com.sankuai.xm.imui.session.SessionConfigProvider;
import com.sankuai.xm.imui.session.entity.SessionMessageItem;

import java.util.ArrayList;
import java.util.List;

//消息列表底部功能容器

public class MsgListFooterWidgetPenal extends WidgetContainer<SessionMessageItem> {

    public MsgListFooterWidgetPenal(Context context) {
        this(context, null);
    }

    public MsgListFooterWidgetPenal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MsgListFooterWidgetPenal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing without a host. Call it again only if installing twice is intended, since
     * nothing here clears earlier widgets.
     */
    public void loadWidgets(WidgetContainer.ListWidgetHost<SessionMessageItem> host) {
        if (null == host) {
            return;
        }

        SessionConfigProvider provider = SessionConfigProvider.obtain(getContext());
        //只保留type为2或3的SessionWidget
        List<BaseWidget> widgets = null;
        for (BaseWidget widget : provider.getWidgets()) {
            if (!(widget instanceof SessionWidget)) {
                continue;
            }

            int type = ((SessionWidget) widget).getType();
            if (type != 2 && type != 3) {
                continue;
            }

            if (widgets == null) {
                widgets = new ArrayList<>(2);
            }
            widgets.add(widget);
        }

        // The default forward widget is added only when no type 2 or 3 widget was found; any such
        // custom widget replaces it.
        if (provider.getSessionParams().getMultiSelectMenus().length > 0 && CollectionUtils2.isEmpty(widgets)) {
            widgets = CollectionUtils2.asList(new BaseWidget[]{new ForwardByOneWidget()});
        }

        // An empty result installs nothing.
        if (!CollectionUtils2.isEmpty(widgets)) {
            super.installWidgets(host, widgets);
        }
    }

    /**
     * Returns false when nothing is installed; installed widgets that are not SessionWidgets never
     * match.
     */
    public boolean hasWidgetOfType(int type) {
        List<BaseWidget> widgets = getInstalledWidgets();
        if (CollectionUtils2.isEmpty(widgets)) {
            return false;
        }

        for (BaseWidget widget : widgets) {
            if (!(widget instanceof SessionWidget)) {
                continue;
            }

            if (((SessionWidget) widget).getType() == type) {
                return true;
            }
        }

        return false;
    }
}
