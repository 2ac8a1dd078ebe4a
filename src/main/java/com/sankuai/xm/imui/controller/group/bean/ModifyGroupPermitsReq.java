/*
 * Carries a group id, a channel id and GroupPermit entries for a permission change.
 */
package com.sankuai.xm.imui.controller.group.bean;

import java.util.List;

public class ModifyGroupPermitsReq {
    private long mGid;
    private short mChannelId;
    private List<GroupPermit> mList;
}
