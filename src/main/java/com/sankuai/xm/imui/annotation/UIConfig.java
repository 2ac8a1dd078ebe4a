/*
 * Contract for a per-channel UI configuration: report whether the UI handles a method, by class or
 * by message, and handle it.
 */
package com.sankuai.xm.imui.annotation;

import com.sankuai.xm.im.message.bean.IMMessage;

/**
 * Description:该类代理代理UI层具体的实现类
 */

public interface UIConfig {

    void init();
    // 获取UI层需要代理的类
    <T> T getUIClass(Class<?> clazz);
    // UI层是否响应该方法
    boolean isExistMethod(Class<?> clazz, String methodName);
    // UI层是否针对该消息响应该方法
    boolean isExistMethodByMsgType(Class<?> clazz, String methodName, IMMessage imMessage);
    // UI层处理该方法
    <T> T dealMethod(Class<?> clazz, String methodName, Object... args);
}
