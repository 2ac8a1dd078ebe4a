package com.dianping.shield.utils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The rows of a section, one slot a row (null until the row is built).
 */
public class ShieldArrayList<E> extends ArrayList<E> {

    public ShieldArrayList(Collection<? extends E> c) {
        super(c);
    }
}
