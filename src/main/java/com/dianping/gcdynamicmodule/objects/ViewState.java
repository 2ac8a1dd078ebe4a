/*
 * Mutable visibility flag, false by default, and position; clone copies both fields.
 */
package com.dianping.gcdynamicmodule.objects;

public class ViewState implements Cloneable {

    public boolean visible = false;
    public int position;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
