/*
 * Wraps a TypedArray taken from the context's theme. obtain() resolves the attributes, and each
 * getter reads by index into the attrs array given there. recycle() must be called once when
 * reading is done, and no getter may be used after it.
 */
package com.meituan.android.yoda.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * The attributes of a style resource, read through a TypedArray.
 */
public final class StyledAttributes {
    private final TypedArray array;

    private StyledAttributes(TypedArray array) {
        this.array = array;
    }

    public static StyledAttributes obtain(Context context, AttributeSet set, int[] attrs, int defStyleAttr, int defStyleRes) {
        return new StyledAttributes(context.getTheme().obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes));
    }

    public int getColor(int index, int defValue) {
        return array.getColor(index, defValue);
    }

    public String getString(int index) {
        return array.getString(index);
    }

    public int getResourceId(int index, int defValue) {
        // Returns defValue when the attribute is unset or is not a resource reference.
        return array.getResourceId(index, defValue);
    }

    public void recycle() {
        array.recycle();
    }
}
