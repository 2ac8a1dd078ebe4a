package com.meituan.metrics;

/** A page or fragment that names itself in metrics. */
public interface PageNameProvider {
    String getPageName();
}
