/*
 * Keeps a multi-select footer widget in step with message selection. After attaching, it
 * subscribes to MultipleSelectedMsgEvent, which BaseCommonView posts on each selection tap, and
 * forwards each change to refreshState. getSelectedMessages rebuilds the selected set from the
 * host's items on demand.
 */
package com.sankuai.xm.imui.session.widget;

import android.content.Context;

import com.sankuai.xm.base.callback.EventCallback;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.imui.session.entity.SessionMessageItem;
import com.sankuai.xm.imui.session.event.model.MultipleSelectedMsgEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A widget of the multi-select footer: follows the selection of messages.
 */
public abstract class MsgSelectionWidget extends SessionWidget {

    @Override
    public void attach(Context context) {
        super.attach(context);
        subscribe(MultipleSelectedMsgEvent.class, new EventCallback<MultipleSelectedMsgEvent>() {
            @Override
            public void onEvent(MultipleSelectedMsgEvent event) {
                // Events that arrive before the widget's view exists are dropped.
                if (getView() != null) {
                    refreshState(event.getMessage(), event.isSelected());
                }
            }
        });
    }

    /**
     * A message was selected or unselected.
     */
    protected abstract void refreshState(IMMessage currentItem, boolean selected);

    /**
     * The selected messages, in list order.
     */
    protected List<IMMessage> getSelectedMessages() {
        List<IMMessage> selected = new ArrayList<>();
        // Returns an empty list when there is no host or no items; the order follows the host's
        // list.
        if (getHost() != null && getHost().getItems() != null) {
            for (SessionMessageItem item : getHost().getItems()) {
                if (item.isSelected()) {
                    selected.add(item.getMessage());
                }
            }
        }
        return selected;
    }
}
