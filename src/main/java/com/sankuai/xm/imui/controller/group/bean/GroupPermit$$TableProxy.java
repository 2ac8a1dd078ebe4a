package com.sankuai.xm.imui.controller.group.bean;

import com.sankuai.xm.im.cache.bean.BeanTableProxy;

/**
 * Maps GroupPermit to group_permit rows, keyed by id (group and kind).
 */
public class GroupPermit$$TableProxy extends BeanTableProxy<GroupPermit> {
    public GroupPermit$$TableProxy() {
        super(GroupPermit.TABLE_NAME, GroupPermit.class, "id", "group_permit_gid:gid");
    }
}
