// Stand-in for an OPPO push message: its content.
package com.heytap.mcssdk.mode;

/**
 * Stand-in for an OPPO push message: its content.
 */
public class SptDataMessage {
    private final String mContent;

    public SptDataMessage(String content) {
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }
}
