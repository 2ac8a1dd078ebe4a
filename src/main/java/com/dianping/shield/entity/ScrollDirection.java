package com.dianping.shield.entity;

/**
 * Why something came on or left the screen: the page scrolled up or down, came back, went on to
 * another page or back from it.
 */
public enum ScrollDirection {
    UP, DOWN, PAGE_RESUME, PAGE_AHEAD, PAGE_BACK
}
