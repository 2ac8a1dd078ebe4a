/*
 * Carries a group id and the member ids that succeeded or failed.
 */
package com.sankuai.xm.imui.controller.group.bean;

import java.util.List;

public class MemberChangeRes {
    private long mGid;
    private List<Long> mSuccessMembers;
    private List<Long> mFailedMembers;
}
