package com.dianping.agentsdk.pagecontainer;

/**
 * A page container whose content is kept clear of a top offset (a floating bar).
 */
public interface AutoOffsetProvider {
    void setAutoOffset(int offset);

    int getAutoOffset();
}
