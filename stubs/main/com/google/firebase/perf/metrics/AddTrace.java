// Stand-in for Firebase Performance's AddTrace: marks a method to be traced under a name (no effect here).
package com.google.firebase.perf.metrics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface AddTrace {
    String name();
}
