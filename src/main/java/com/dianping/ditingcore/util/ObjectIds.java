/*
 * Builds an identity string from an object's simple class name and hash code, or an empty string
 * for null.
 */
package com.dianping.ditingcore.util;

public class ObjectIds {
    public static String identityOf(Object object) {
        if (object == null) {
            return "";
        }

        return object.getClass().getSimpleName() + object.hashCode();
    }
}
