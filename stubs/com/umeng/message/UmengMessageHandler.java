// Stand-in for Umeng push's message handler base class: pass-through messages and notification
// arrivals are handed to these methods.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for Umeng push's message handler base class: pass-through messages and notification
 * arrivals are handed to these methods.
 */
public class UmengMessageHandler {

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    public void dealWithNotificationMessage(Context context, UMessage msg) {
    }
}
