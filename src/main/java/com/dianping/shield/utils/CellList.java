package com.dianping.shield.utils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The cell cache of a page: a list whose ranges can be dropped in one call.
 */
public class CellList<E> extends ArrayList<E> {

    public CellList() {
    }

    public CellList(Collection<? extends E> c) {
        super(c);
    }

    @Override
    public void removeRange(int fromIndex, int toIndex) {
        super.removeRange(fromIndex, toIndex);
    }
}
