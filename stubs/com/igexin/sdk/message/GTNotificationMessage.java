// Stand-in for a Getui notification: its title and content.
package com.igexin.sdk.message;

/**
 * Stand-in for a Getui notification: its title and content.
 */
public class GTNotificationMessage {
    private final String mTitle;
    private final String mContent;

    public GTNotificationMessage(String title, String content) {
        mTitle = title;
        mContent = content;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }
}
