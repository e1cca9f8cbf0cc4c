/*
 * Decides whether identifier collection may proceed: it is allowed unless an ErrorReporter flag is
 * set, except that with the stored global switch on and ErrorReporter state 1, the stored int is
 * rewritten to 0 and true is returned.
 */
package com.baidu.sofire.device;

import android.content.Context;

import com.baidu.sofire.PrefsStore;

public final class CollectionGate {
    public static boolean isCollectionAllowed(Context context) {
        PrefsStore store = new PrefsStore(context);
        boolean switchOn = store.globalPrefs.getBoolean("", false);
        boolean allowed = !ErrorReporter.isFlagSet(context, "");
        if (switchOn && !allowed) {
            boolean resetState = ErrorReporter.getState(context) == 1;
            if (resetState) {
                ErrorReporter.putInt(context, "", 0);
                return true;
            } else {
                return allowed;
            }
        } else {
            return allowed;
        }
    }
}
