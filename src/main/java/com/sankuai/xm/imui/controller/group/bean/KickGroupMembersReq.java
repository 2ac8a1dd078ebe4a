/*
 * Member-removal request that adds nothing to MemberChangeReq's group, channel and members.
 */
package com.sankuai.xm.imui.controller.group.bean;

public class KickGroupMembersReq extends MemberChangeReq {
}
