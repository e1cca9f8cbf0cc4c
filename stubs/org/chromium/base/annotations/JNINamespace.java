/*
 * Stand-in for Chromium base's @JNINamespace (Cronet's fork; no registry serves it): the C++
 * namespace of a class's native half.
 */
package org.chromium.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface JNINamespace {
    String value();
}
