package com.sankuai.xm.base.init;

/**
 * Module names are the key InitManager uses to reject duplicate registrations.
 */
interface Nameable {
    //初始化模块的名字
    String getName();
}
