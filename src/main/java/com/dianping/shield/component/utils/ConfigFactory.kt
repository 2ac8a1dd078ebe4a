/*
 * Supplies LoadingViewConfig instances; subclasses override createConfig to swap in another
 * configuration.
 */
package com.dianping.shield.component.utils

/**
 * 可以通过继承之替换配置
 */
open class ConfigFactory {

    open fun createConfig(): LoadingViewConfig {
        return LoadingViewConfig()
    }
}
