/*
 * Stand-in for the desugar runtime's ThrowableExtension (Android's build tools inject it; no
 * registry serves it). On the JVM it hands on to Throwable's own methods.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }

    public static void printStackTrace(Throwable t, java.io.PrintWriter writer) {
        t.printStackTrace(writer);
    }
}
