/*
 * Stand-in for the Hydra SDK's library loader: tries the native library and reports whether it
 * loaded (it is not in the tree, so here it does not).
 */
package com.renvaza._internal;

import android.content.Context;

public class LoadLibraryUtils {
    public static boolean loadLibrary(Context context, String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
