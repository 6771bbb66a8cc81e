package com.melleria.sdk.framework.plug.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a Plug for the framework scan. The plug's name is {@link #name()}, or else its simple
 * class name; {@link #category()} groups plugs, ordered by {@link #priority()}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface APlug {
    String name() default "";

    String category() default "";

    int priority() default 0;
}
