/*
 * Contract for reaching a list's child views by adapter position or by child index, and for
 * mapping a child view back to its adapter position. Both view lookups take an isDisplay flag.
 */
package com.dianping.shield.bridge.feature

import android.view.View

interface ChildViewProvider {

    /**
     * moduleVertical返回的subItemViews
     * moduleHorizontal返回的独立itemView（放在HBRecyclerView里面）
     * @param index position
     */
    fun findViewAtPosition(index: Int, isDisplay: Boolean): View?

    /**
     * recyclerView.getChildCount()
     */
    fun getChildCount(): Int

    /**
     *
     * 仅返回display ViewInLayout
     * recyclerView.getChildAt(index)
     */
    fun getChildAtIndex(index: Int, isDisplay: Boolean): View?

    /**
     * recyclerView.getChildAdapterPosition(view)
     */
    fun getChildAdapterPosition(view: View): Int

}
