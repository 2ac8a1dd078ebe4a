/*
 * Turns RecyclerView scroll events into an enabled flag that is pushed to every feature and
 * section adapter held by the AdapterRegistry. Both scroll callbacks pick true or false from the
 * scrolling field.
 */
package com.dianping.shield.manager.feature

import android.support.v7.widget.RecyclerView
import com.dianping.shield.node.adapter.AdapterRegistry
import kotlin.jvm.JvmField

class ScrollFeature(private val nodeAdapter: AdapterRegistry): FeatureScrollListener {
    @JvmField
    var scrolling = false
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Reaching idle while scrolling is true enables the adapters and clears the flag; any
        // other state change disables them.
        if (scrolling && newState == RecyclerView.SCROLL_STATE_IDLE) {
            notifyScrollState(true)
            scrolling = false
        } else {
            notifyScrollState(false)
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (!scrolling) {
            notifyScrollState(true)
        } else {
            notifyScrollState(false)
        }
    }

    fun notifyScrollState(isScrolling: Boolean) {
        val featureAdapters = nodeAdapter.featureAdapters
        val sectionAdapters = nodeAdapter.sectionAdapters

        featureAdapters.values.forEach {
            it.isEnabled = isScrolling
        }

        sectionAdapters.values.forEach {
            it.isEnabled = isScrolling
        }
    }
}
