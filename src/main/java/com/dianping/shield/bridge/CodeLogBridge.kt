/*
 * Sends each LogBridge message to CodeLogger.info, passing tag before message.
 */
package com.dianping.shield.bridge

import com.dianping.codelog.CodeLogger

class CodeLogBridge : LogBridge() {
    override fun log(clazz: Class<*>?, message: String?, tag: String?) {
        CodeLogger.info(clazz, tag, message)
    }
}
