package com.dianping.shield.component.entity;

/**
 * The layout a page container lays its cells out with.
 */
public enum LayoutManagerType {
    LINEAR_LAYOUT_MANAGER, STAGGERED_GRID_LAYOUT_MANAGER
}
