package com.dianping.shield.entity;

import com.dianping.agentsdk.framework.Agent;

/**
 * Where a page should scroll to: an agent's cell (section, row), its first cell, or the page top
 * (no agent); with the page's top offset kept clear or not, an inset, animated or not.
 */
public class ScrollNode {
    public final Agent agent;
    public final int section;
    public final int row;
    public boolean autoOffset;
    public int inset;
    public boolean animated;

    private ScrollNode(Agent agent, int section, int row) {
        this.agent = agent;
        this.section = section;
        this.row = row;
    }

    public static ScrollNode create() {
        return new ScrollNode(null, 0, 0);
    }

    public static ScrollNode create(Agent agent) {
        return new ScrollNode(agent, 0, 0);
    }

    public static ScrollNode create(Agent agent, int section) {
        return new ScrollNode(agent, section, 0);
    }

    public static ScrollNode create(Agent agent, int section, int row) {
        return new ScrollNode(agent, section, row);
    }

    public ScrollNode autoOffset(boolean autoOffset) {
        this.autoOffset = autoOffset;
        return this;
    }

    public ScrollNode inset(int inset) {
        this.inset = inset;
        return this;
    }

    public ScrollNode animated(boolean animated) {
        this.animated = animated;
        return this;
    }
}
