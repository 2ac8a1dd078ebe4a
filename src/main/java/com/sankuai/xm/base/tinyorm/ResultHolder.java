package com.sankuai.xm.base.tinyorm;

/**
 * Carries a result out of an ORM call or a database task.
 */
public class ResultHolder<T> {
    private T value;

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
