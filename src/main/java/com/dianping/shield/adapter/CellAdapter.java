package com.dianping.shield.adapter;

/**
 * The cells of a module's adapter.
 */
public class CellAdapter {

    /** One cell of the adapter. */
    public static class CellItem {
    }
}
