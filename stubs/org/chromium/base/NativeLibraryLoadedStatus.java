/*
 * Stand-in for Chromium base's NativeLibraryLoadedStatus (Cronet's fork; no registry serves it).
 * The real check only asserts in debug builds; here nothing is checked and a missing library
 * shows as UnsatisfiedLinkError at the native call.
 */
package org.chromium.base;

public final class NativeLibraryLoadedStatus {
    private NativeLibraryLoadedStatus() {
    }

    public static void checkLoaded(boolean isMainDex) {
    }
}
