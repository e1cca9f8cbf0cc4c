package com.yy.pushsvc.facknotification;

import java.io.Serializable;

/**
 * A message to show as an in-app banner: its template(s) and payload, ids, channel and texts. It
 * is kept on disk by ScreenCache until it can be shown.
 */
public class NotificationEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String pushModel;
    public String payload;
    public String largeModelJson;
    public int notificationId;
    public boolean isLarge;
    public long msgId;
    /** The message's transport type (transType). */
    public int pushType;
    public String channelType;
    public String title;
    public String desc;
    public String pushId;

    public NotificationEntity(String pushModel, String payload, String largeModelJson, int notificationId,
                              boolean isLarge, long msgId, int pushType, String channelType, String title,
                              String desc, String pushId) {
        this.pushModel = pushModel;
        this.payload = payload;
        this.largeModelJson = largeModelJson;
        this.notificationId = notificationId;
        this.isLarge = isLarge;
        this.msgId = msgId;
        this.pushType = pushType;
        this.channelType = channelType;
        this.title = title;
        this.desc = desc;
        this.pushId = pushId;
    }

    @Override
    public String toString() {
        return "NotificationEntity{msgId=" + msgId + ", pushId=" + pushId + ", channelType=" + channelType
                + ", title=" + title + ", isLarge=" + isLarge + "}";
    }
}
