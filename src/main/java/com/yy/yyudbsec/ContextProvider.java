package com.yy.yyudbsec;

import android.content.Context;

/**
 * Provide a global context.
 */
public interface ContextProvider {
    Context getContext();
}
