/*
 * Base class for session-page widgets: subscribe registers event callbacks with the session's
 * SessionConfigProvider, and getType reports the widget type.
 */
package com.sankuai.xm.imui.session.widget;

import com.sankuai.xm.base.callback.EventCallback;
import com.sankuai.xm.imui.common.widget.BaseWidget;
import com.sankuai.xm.imui.session.SessionConfigProvider;

/**
 * 会话页面的Widget基类
 *
 * @see SessionWidgetData
 */
public abstract class SessionWidget extends BaseWidget<SessionWidgetData> {

    /**
     * 注册回调
     *
     * @see SessionConfigProvider#register(Class, EventCallback, boolean)
     */
    protected final <T> void subscribe(Class<T> clazz, EventCallback<T> callback) {
        SessionConfigProvider.obtain(getContext()).register(clazz, callback, true);
    }

    //业务自己定义type
    public int getType() {
        // Default 0 keeps a widget out of the footer panel, which installs only types 2 and 3.
        return 0;
    }
}
