package com.sankuai.xm.im;

/**
 * Key and value of a session's message type mapping.
 */
public class TypeMapping {
    public static class Key {
    }

    public static class Value {
    }
}
