/*
 * Base for components that gather values of type T on behalf of a LoginManager under a type code,
 * keeping each value once as judged by equals.
 */
package com.sankuai.xm.login.plugins;

import com.sankuai.xm.login.manager.BaseComponent;
import com.sankuai.xm.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据收集类基类
 */
public abstract class CollectingPlugin<T> extends BaseComponent {

    protected LoginManager manager;//管理对象
    protected List<T> items;//收集的数据
    protected int type;//自己的类型

    public CollectingPlugin(int type, LoginManager manager) {
        super();
        this.type = type;
        this.manager = manager;
        items = new ArrayList<T>();
    }

    /**
     * 添加要收集的项
     *
     * @param t 每次收集到的其中一项数据
     */
    public void addItem(T t) {
        // The list is locked so two threads can't both pass the contains check and add the same
        // value.
        synchronized (items) {
            if (!items.contains(t)) {
                items.add(t);
            }
        }
    }

}
