package com.dianping.agentsdk.framework;

/**
 * A module of a page.
 */
public interface Agent {
}
