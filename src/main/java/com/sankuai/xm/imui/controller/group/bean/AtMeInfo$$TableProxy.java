package com.sankuai.xm.imui.controller.group.bean;

import com.sankuai.xm.im.cache.bean.BeanTableProxy;

/**
 * Maps AtMeInfo to at_me_info rows, keyed by uuid.
 */
public class AtMeInfo$$TableProxy extends BeanTableProxy<AtMeInfo> {
    public AtMeInfo$$TableProxy() {
        super(AtMeInfo.TABLE_NAME, AtMeInfo.class, "uuid", "at_me_gid:gid");
    }
}
