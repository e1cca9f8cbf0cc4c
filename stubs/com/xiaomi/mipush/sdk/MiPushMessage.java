// Stand-in for Xiaomi MiPush's message: its content.
package com.xiaomi.mipush.sdk;

/**
 * Stand-in for Xiaomi MiPush's message: its content.
 */
public class MiPushMessage {
    private final String mContent;

    public MiPushMessage(String content) {
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }
}
