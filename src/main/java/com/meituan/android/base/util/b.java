package com.meituan.android.base.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Type references: an anonymous subclass of a keeps its type argument (for parsing generic
 * values); b_2 is the plain form without one.
 */
public class b {
    public abstract static class a<T> {
        public final Type type;

        protected a() {
            type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        }
    }

    public abstract static class b_2 {
    }
}
