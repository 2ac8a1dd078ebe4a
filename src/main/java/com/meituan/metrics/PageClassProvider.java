package com.meituan.metrics;

/** A page that reports metrics under another class than its own. */
public interface PageClassProvider {
    Class getPageClass();
}
