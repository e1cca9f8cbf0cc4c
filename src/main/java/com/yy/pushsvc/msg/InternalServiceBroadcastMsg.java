/*
 * Decodes a broadcast notification (title, description, url and raw payload, plus an optional
 * string map) and reads one map entry as a display rule. All three notify methods read the
 * "notification_ctrl" entry through getCtlMsg. A missing or empty value means no control, while
 * "1" selects the background rule and "2" the not-in-foreground rule.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;
import com.yy.pushsvc.util.StringUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;

public class InternalServiceBroadcastMsg extends Marshallable {

    public static final String NOTIFY_WHEN_APP_IN_BACKGROUND = "1";
    public static final String NOTIFY_WHEN_APP_NOT_IN_FRONTGROUND = "2";

    public static final String PUSH_NOTIFICATION_CTL_INFO = "notification_ctrl";
    public static final String PUSH_NOTIFICATION_TICKER = "ticker";
    public static final String PUSH_NOTIFICATION_ACTIVITY = "activity";

    public String title;
    public String description;
    public String url;
    public byte[] payload;
    public Map<String, String> exMsgs = null;

    /**
     * Returns true when the entry is absent, null or empty; any other value makes this false, and
     * a value other than "1" or "2" also makes the other two methods false.
     */
    public boolean notifyNoControlFlag() {
        String val = getCtlMsg();
        if (StringUtil.isNullOrEmpty(val))
            return true;

        return false;
    }

    public boolean notifyWhenAppInBackGround() {
        String val = getCtlMsg();
        if (StringUtil.isNullOrEmpty(val))
            return false;

        return val.equals(NOTIFY_WHEN_APP_IN_BACKGROUND);
    }

    public boolean notifyWhenAppNotInFrontGround() {
        String val = getCtlMsg();
        if (StringUtil.isNullOrEmpty(val))
            return false;

        return val.equals(NOTIFY_WHEN_APP_NOT_IN_FRONTGROUND);
    }

    private String getCtlMsg() {
        String val = null;
        if (exMsgs != null && exMsgs.containsKey(PUSH_NOTIFICATION_CTL_INFO))
            val = exMsgs.get(PUSH_NOTIFICATION_CTL_INFO);

        return val;
    }

    @Override
    public void unmarshall(final byte[] bytes) {

        final ByteBuffer bf = ByteBuffer.wrap(bytes);
        bf.order(ByteOrder.LITTLE_ENDIAN);

        super.unmarshall(bf);
        // leading int is read and discarded
        popInt();

        title = popString16("utf-8");
        description = popString16("utf-8");
        url = popString16("utf-8");
        payload = popBytes();

        // The map is optional: when no bytes remain after the payload, exMsgs stays null and
        // notifyNoControlFlag returns true.
        if (hasRemainingBuffer()) {
            exMsgs = popMap(String.class, String.class);
        }
    }

}
