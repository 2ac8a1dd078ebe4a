/*
 * Delivers IM notices to NoticeListener implementations kept in the ServiceRegistry obtained from
 * ServiceLocator. registerListener adds a listener through the registry's notifier, and
 * notifyNotices visits each listener from the registry's listener view with the same list.
 * postNotice wraps a single notice into a list and sends it the same way.
 */
package com.sankuai.xm.im.notice;

import com.sankuai.xm.base.service.ServiceLocator;
import com.sankuai.xm.base.service.ServiceRegistry;
import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.notice.bean.IMNotice;
import com.sankuai.xm.im.utils.MessageUtils;

import java.util.List;

public class NoticeManager {

    public void registerListener(IMClient.NoticeListener listener) {
        ServiceLocator.get(ServiceRegistry.class).notifier(IMClient.NoticeListener.class).register(listener);
    }

    public void notifyNotices(final List<IMNotice> notices) {
        // An empty list causes no callbacks.
        if (!CollectionUtils2.isEmpty(notices)) {
            ServiceLocator.get(ServiceRegistry.class).listener(IMClient.NoticeListener.class).forEach(new CollectionUtils2.Visitor<IMClient.NoticeListener>() {
                @Override
                public boolean visit(IMClient.NoticeListener noticeListener) {
                    noticeListener.onReceivedNotices(notices);
                    return false;
                }
            });
        }
    }

    public void postNotice(final IMNotice notice) {
        // A null notice is ignored; otherwise it becomes a one-element list.
        if (notice != null) {
            notifyNotices(MessageUtils.toList(notice));
        }
    }
}
