package com.meituan.passport.handler;

/**
 * A link of a handler chain: what this one does not take goes on to the next.
 */
public abstract class ChainHandler<T extends ChainHandler<T>> {
    private T next;

    public T getNext() {
        return next;
    }

    public void setNext(T next) {
        this.next = next;
    }
}
