package com.sankuai.xm.im.session.entry;

import com.sankuai.xm.im.cache.bean.BeanTableProxy;

/**
 * Maps SessionStamp to session_stamp rows, keyed by key.
 */
public class SessionStamp$$TableProxy extends BeanTableProxy<SessionStamp> {
    public SessionStamp$$TableProxy() {
        super(SessionStamp.TABLE_NAME, SessionStamp.class, "key");
    }
}
