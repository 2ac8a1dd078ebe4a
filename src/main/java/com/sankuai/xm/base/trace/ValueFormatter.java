/*
 * Turns a traced argument or return value into its recorded string.
 */
package com.sankuai.xm.base.trace;

/**
 * 提供Trace参数及返回值格式化的接口
 */
public interface ValueFormatter<T> {
    String format(T value);
}
