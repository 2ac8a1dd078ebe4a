/*
 * Member-removal result that adds nothing to MemberChangeRes's success and failure lists.
 */
package com.sankuai.xm.imui.controller.group.bean;

public class KickGroupMembersRes extends MemberChangeRes {
}
