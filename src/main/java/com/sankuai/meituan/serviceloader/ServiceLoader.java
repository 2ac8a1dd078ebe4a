package com.sankuai.meituan.serviceloader;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the implementations of an interface that the program registers as services
 * (META-INF/services entries on the class path).
 */
public class ServiceLoader {

    /**
     * An instance of every registered implementation of {@code service}; {@code key} narrows the
     * result to the implementation whose class name ends with it (null: all).
     */
    public static <T> List<T> load(Class<T> service, String key) {
        List<T> result = new ArrayList<>();
        for (T impl : java.util.ServiceLoader.load(service, service.getClassLoader())) {
            if (key == null || impl.getClass().getName().endsWith(key)) {
                result.add(impl);
            }
        }
        return result;
    }
}
