package com.dianping.shield.entity;

/**
 * An agent as the page's global positions know it.
 */
public class AgentInfo {
}
