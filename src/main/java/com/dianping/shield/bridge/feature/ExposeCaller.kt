/*
 * Contract for firing the expose action described by an ExposeInfo.
 */
package com.dianping.shield.bridge.feature

import com.dianping.shield.entity.ExposeInfo

interface ExposeCaller {

    /**
     * callExposeAction
     * @param exposeInfo ExposeInfo
     */
    fun callExposeAction(exposeInfo: ExposeInfo)

}
