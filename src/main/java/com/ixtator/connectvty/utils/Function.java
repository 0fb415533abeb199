package com.ixtator.connectvty.utils;

// Two-argument function, similar to the BiFunction functional interface from java 8.
@FunctionalInterface
public interface Function<T,U,V>{
    /**
     * Returns the result of combining t and u.
     */
    V apply(T t,U u);
}
