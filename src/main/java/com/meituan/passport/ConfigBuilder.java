package com.meituan.passport;

/**
 * Base of the fluent builders that set PassportConfig values.
 */
public class ConfigBuilder<T extends ConfigBuilder<T>> {
}
