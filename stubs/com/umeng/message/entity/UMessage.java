// Stand-in for a Umeng push message: the custom (pass-through) text and the notification extras.
package com.umeng.message.entity;

import java.util.Map;

/**
 * Stand-in for a Umeng push message: the custom (pass-through) text and the notification extras.
 */
public class UMessage {
    public String custom;
    public Map<String, String> extra;
}
