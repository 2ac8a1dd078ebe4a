/*
 * Carries a group id, a channel and member ids for a membership change.
 */
package com.sankuai.xm.imui.controller.group.bean;

import java.util.List;

public class MemberChangeReq {
    private long mGid;
    private short mChannel;
    private List<Long> mMembers;
}
