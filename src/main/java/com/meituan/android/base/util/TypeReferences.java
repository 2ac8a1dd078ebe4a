package com.meituan.android.base.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Type references: an anonymous subclass of TypeReference keeps its type argument (for parsing
 * generic values); PlainReference is the plain form without one.
 */
public class TypeReferences {
    public abstract static class TypeReference<T> {
        public final Type type;

        protected TypeReference() {
            type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        }
    }

    public abstract static class PlainReference {
    }
}
