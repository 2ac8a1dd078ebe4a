package com.dianping.agentsdk.pagecontainer;

/**
 * Settings of a page container: the offset kept clear at its top.
 */
public class PageConfig {
    public int topOffset;
}
