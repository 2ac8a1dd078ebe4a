/*
 * Contract for a host that attaches a ViewGroup container, adds agent cells, updates them from
 * three lists and resets.
 */
package com.dianping.agentsdk.framework

import android.view.ViewGroup

interface AgentViewHost<T: ViewGroup> {
    fun addCell(agent: Agent)
    fun attachContainer(container: T)
    fun updateCells(before: ArrayList<Agent>?, update: ArrayList<Agent>?, end: ArrayList<Agent>?)
    fun reset()

}
