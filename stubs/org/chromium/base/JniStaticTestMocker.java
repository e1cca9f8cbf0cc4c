/*
 * Stand-in for Chromium base's JniStaticTestMocker (Cronet's fork; no registry serves it): the
 * hook through which a test puts a mock in place of a class's natives.
 */
package org.chromium.base;

public interface JniStaticTestMocker<T> {
    void setInstanceForTesting(T instance);
}
