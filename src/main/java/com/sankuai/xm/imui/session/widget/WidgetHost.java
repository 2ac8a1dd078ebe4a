package com.sankuai.xm.imui.session.widget;

/**
 * The screen a widget is installed on.
 */
public interface WidgetHost {
}
