package com.dianping.agentsdk.pagecontainer;

/**
 * A page container that keeps its content clear of a top offset (a floating bar).
 */
public interface AutoOffsetPageContainer extends AutoOffsetProvider {
}
