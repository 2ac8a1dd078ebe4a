package com.sankuai.xm.imui.base;

/**
 * @Description 将需要释放的资源, 抽象成接口
 */
public interface Releasable {
    /**
     * Implementations drop or free what they hold, as ValueHolder clears its value.
     */
    void release();
}
