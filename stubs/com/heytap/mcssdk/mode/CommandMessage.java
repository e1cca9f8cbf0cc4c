// Stand-in for an OPPO push command result: its content, command code and parameters.
package com.heytap.mcssdk.mode;

/**
 * Stand-in for an OPPO push command result: its content, command code and parameters.
 */
public class CommandMessage {
    private final String mContent;
    private final int mCommand;
    private final String mParams;

    public CommandMessage(String content, int command, String params) {
        mContent = content;
        mCommand = command;
        mParams = params;
    }

    public String getContent() {
        return mContent;
    }

    public int getCommand() {
        return mCommand;
    }

    public String getParams() {
        return mParams;
    }
}
