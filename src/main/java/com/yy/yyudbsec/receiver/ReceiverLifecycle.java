/*
 * Lets callers unregister a receiver through one call that returns the receiver itself.
 */
package com.yy.yyudbsec.receiver;

import android.content.Context;

public interface ReceiverLifecycle {
    public ReceiverLifecycle unregister(Context context);
}
