/*
 * Holds one process-wide ConfigFactory that any caller can read, but only this object can replace.
 */
package com.dianping.shield.component.utils

object UtilsHolder {
    var factory: ConfigFactory = ConfigFactory()
        private set
}
