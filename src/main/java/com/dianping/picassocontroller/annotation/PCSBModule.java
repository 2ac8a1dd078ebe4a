package com.dianping.picassocontroller.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A bridge module a page script calls by name. A stateless module has one instance for all
 * hosts; any other module gets one instance per host. {@code a}/{@code b} are the short
 * spellings of {@code name}/{@code stateless} some modules use.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PCSBModule {
    String name() default "";

    boolean stateless() default false;

    boolean stateful() default false;

    boolean enabled() default true;

    boolean sync() default false;

    String a() default "";

    boolean b() default false;
}
