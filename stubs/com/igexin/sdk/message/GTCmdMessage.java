// Stand-in for a Getui command result: its action code.
package com.igexin.sdk.message;

/**
 * Stand-in for a Getui command result: its action code.
 */
public class GTCmdMessage {
    private final int mAction;

    public GTCmdMessage(int action) {
        mAction = action;
    }

    public int getAction() {
        return mAction;
    }
}
