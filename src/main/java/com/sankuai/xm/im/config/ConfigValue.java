package com.sankuai.xm.im.config;

/**
 * A value of the IM configuration.
 */
public class ConfigValue {
    private final Object value;

    public ConfigValue(Object value) {
        this.value = value;
    }

    /**
     * The value as an int; 0 when it is not a number.
     */
    public int getInt() {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
