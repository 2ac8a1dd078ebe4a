/*
 * Data for one scroll tab: its index and title, nested lists of row titles and agent entries, and
 * optional extras.
 */
package com.dianping.shield.components.scrolltab.model

import com.dianping.shield.framework.AgentEntry

class ScrollTabModel(val index: String, val title: String) {

    var rowTitles = arrayListOf<ArrayList<String>>()

    var cellItems = arrayListOf< ArrayList<AgentEntry> >()

    var extras: HashMap<String, Any>? = null

    val expanded: Boolean = false
}
