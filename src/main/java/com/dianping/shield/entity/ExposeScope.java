package com.dianping.shield.entity;

/**
 * How much of a cell must be on screen to count as exposed: PX, any pixel of it; COMPLETE, all
 * of it.
 */
public enum ExposeScope {
    PX, COMPLETE
}
