package com.yy.pushsvc.facknotification;

import android.content.Context;

/**
 * Holds the one banner that waits to be shown.
 */
public interface IScreenCache {
    /** Takes the waiting entity out (null when none). */
    NotificationEntity getEntity(Context context);

    boolean saveEntity(NotificationEntity entity, Context context);
}
