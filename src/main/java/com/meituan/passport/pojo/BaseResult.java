package com.meituan.passport.pojo;

/**
 * A verification service answer carrying its data.
 */
public class BaseResult<T> {
    public T data;
}
