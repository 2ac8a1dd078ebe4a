/*
 * Builds and takes apart the Type values the converters work with: a plain Class, or a private
 * parameterized type pairing a raw class with its type arguments. getRawType picks the converter,
 * getTypeArguments supplies element, key or value types, and getComponentType steps from an array
 * type to its element type. Any other Type implementation is rejected with
 * IllegalArgumentException.
 */
package com.meituan.android.turbo;

import java.lang.reflect.Type;

public class TypeUtils {
    private TypeUtils() {
    }

    /**
     * Copies the varargs into a fresh array, so later changes to the caller's array do not reach
     * the result. For example, newParameterizedType(Map.class, String.class, Integer.class) yields
     * raw Map with arguments [String, Integer].
     */
    public static Type newParameterizedType(Class clazz, Type... types) {

        if (clazz == null) {
            throw new NullPointerException("clazz can not be null");
        }

        Type[] typeArgs = new Type[types.length];
        for (int i = 0, len = types.length; i < len; i++) {
            Type arg = types[i];
            if (clazz == null) {
                throw new NullPointerException("type can not be null");
            }

            typeArgs[i] = arg;
        }
        return new ParameterizedTypeImpl(clazz, typeArgs);
    }

    public static Class getRawType(Type type) {
        Class clazz;
        if (type instanceof Class) {
            clazz = (Class) type;
        } else if (type instanceof ParameterizedTypeImpl) {
            clazz = ((ParameterizedTypeImpl) type).rawType;
        } else {
            throw new IllegalArgumentException("Not supported type: " + type);
        }
        return clazz;
    }

    /**
     * Returns null for a plain Class, so callers that index the result need a parameterized type.
     */
    public static Type[] getTypeArguments(Type type) {
        Type[] typeArguments;
        if (type instanceof Class) {
            typeArguments = null;
        } else if (type instanceof ParameterizedTypeImpl) {
            typeArguments = ((ParameterizedTypeImpl) type).typeArguments;
        } else {
            throw new IllegalArgumentException("Not supported type: " + type);
        }
        return typeArguments;
    }

    /**
     * For a parameterized array type the arguments carry over to the element: List[] with [String]
     * gives List with [String]. A non-array Class gives null.
     */
    public static Type getComponentType(Type type) {
        Type componentType;
        if (type instanceof Class) {
            componentType = ((Class<?>) type).getComponentType();
        } else if (type instanceof ParameterizedTypeImpl) {
            ParameterizedTypeImpl parameterizedTypeImpl = (ParameterizedTypeImpl) type;
            componentType = new ParameterizedTypeImpl(parameterizedTypeImpl.rawType.getComponentType(),
                    parameterizedTypeImpl.typeArguments);
        } else {
            throw new IllegalArgumentException("Not supported type: " + type);
        }
        return componentType;
    }

    /**
     * Implements only Type, not ParameterizedType, so only the instanceof checks in this class
     * recognize it.
     */
    private static class ParameterizedTypeImpl implements Type {
        public Class rawType;
        public Type[] typeArguments;

        public ParameterizedTypeImpl(Class rawType, Type[] typeArguments) {
            this.rawType = rawType;
            this.typeArguments = typeArguments;
        }
    }

}
