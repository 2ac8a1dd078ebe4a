/*
 * Fragment that runs a callback once, the first time it becomes visible to the user.
 */
package com.dianping.shield.components.scrolltab

import com.dianping.voyager.fragment.CommonShieldFragment

class LazyLoadShieldFragment : CommonShieldFragment() {

    private var listener: (() -> Unit)? = null

    private var loaded = false

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // loaded flips even when no listener is set, so a listener registered later never fires.
        if (!loaded && isVisibleToUser) {

            loaded = isVisibleToUser

            listener?.invoke()
        }
    }

    fun setLazyLoadListener(listener: () -> Unit) {
        this.listener = listener
    }
}
