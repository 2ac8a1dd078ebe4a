package com.sankuai.xm.imui.session.widget;

import com.sankuai.xm.imui.common.widget.WidgetContainer;
import com.sankuai.xm.imui.session.entity.SessionMessageItem;

/**
 * What a session screen gives its widgets: its message list.
 */
public interface SessionWidgetData extends WidgetContainer.ListWidgetHost<SessionMessageItem> {
}
