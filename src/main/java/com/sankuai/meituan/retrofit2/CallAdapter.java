package com.sankuai.meituan.retrofit2;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;

/**
 * Turns a {@link Call} into what a service method returns (an Observable, ...).
 */
public interface CallAdapter<R, T> {
    /**
     * The type the response body is converted to.
     */
    Type responseType();

    T adapt(Call<R> call);

    abstract class Factory {
        /**
         * Null when this factory does not handle the return type.
         */
        public abstract CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit);

        protected static Type getParameterUpperBound(int index, ParameterizedType type) {
            Type param = type.getActualTypeArguments()[index];
            if (param instanceof WildcardType) {
                return ((WildcardType) param).getUpperBounds()[0];
            }
            return param;
        }

        protected static Class<?> getRawType(Type type) {
            if (type instanceof Class) {
                return (Class<?>) type;
            }
            if (type instanceof ParameterizedType) {
                return (Class<?>) ((ParameterizedType) type).getRawType();
            }
            throw new IllegalArgumentException("unsupported type " + type);
        }
    }
}
