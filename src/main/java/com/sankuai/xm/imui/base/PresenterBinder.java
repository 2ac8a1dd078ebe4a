package com.sankuai.xm.imui.base;

/**
 * @Description 提供 setPresenter(Presenter) 的能力
 */
public interface PresenterBinder<T> {
    /**
     * Hands the implementer the presenter of type T to use.
     */
    void setPresenter(T t);
}
