/*
 * Deserializes through a whitelist. resolveClass lets through only the exact names ArrayList,
 * String and PicassoZipBundleModel. A stream naming any other class fails with
 * InvalidClassException before that class is resolved.
 */
package com.dianping.picasso.preload.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads the stored bundle list back; only the classes such a list holds are allowed.
 */
public class CustomObjectInputStream extends ObjectInputStream {
    public CustomObjectInputStream(InputStream in) throws IOException {
        super(in);
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        String name = desc.getName();
        // Names must match exactly, so subclasses and array types of the allowed classes are
        // refused too.
        if (!name.equals("java.util.ArrayList") && !name.equals("java.lang.String")
                && !name.equals("com.dianping.picasso.preload.model.PicassoZipBundleModel")) {
            throw new java.io.InvalidClassException(name, "not a stored bundle class");
        }
        return super.resolveClass(desc);
    }
}
