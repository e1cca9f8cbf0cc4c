/*
 * Holds at most one pending fake notification, keeping it both in memory and as a serialized file
 * in the app's cache directory. Keeping it on disk lets a deferred message survive a process
 * restart. saveEntity replaces whatever was pending, and a repeat of the same msgId is treated as
 * already saved. getEntity works as a one-shot take: it returns the pending entity and clears both
 * copies, so a second call returns null. File errors are logged and never thrown to the caller.
 */
package com.yy.pushsvc.facknotification;

import android.content.Context;

import com.yy.pushsvc.util.PushLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ScreenCache implements IScreenCache {

    private static final String TAG = "ScreenCache";
    private volatile static ScreenCache instance;
    private static final String fileName = "NotificationEntity";
    /**
     * This is the in-memory copy of the pending entity. It becomes null after getEntity or
     * clearCache, and after a restart only the disk copy remains.
     */
    private NotificationEntity mEntity;

    private ScreenCache() {
    }


    public static IScreenCache getInstance() {
        if (instance == null) {
            synchronized (ScreenCache.class) {
                if (instance == null) {
                    instance = new ScreenCache();
                }
            }
        }
        return instance;
    }


    @Override
    public NotificationEntity getEntity(Context context) {
        if (context == null)
            return null;

        try {
            NotificationEntity mNotificationEntity = null;
            if (mEntity != null)
                mNotificationEntity = mEntity;
            else
                mNotificationEntity = getEntityFromDisk(context);
            clearCache(context);//清除cache
            return mNotificationEntity;
        } catch (Throwable e) {
            PushLog.inst().log(TAG + ",getEntity(),erro=" + e.toString());
        }
        return null;

    }

    @Override
    public boolean saveEntity(NotificationEntity entity, Context context) {
        try {
            // Saving the same msgId that is already in memory is a no-op reported as success, so
            // the file is not rewritten.
            if (mEntity != null && entity != null && mEntity.msgId == entity.msgId)
                return true;

            if (context == null)
                return false;

            // Only the latest message is kept, and any earlier pending entity is discarded.
            clearCache(context);
            mEntity = entity;
            saveToDisk(mEntity, context);
            return true;
        } catch (Throwable e) {
            PushLog.inst().log(TAG + ",saveEntity(),erro=" + e.toString());
        }
        return false;

    }


    private void clearCache(Context context) {
        try {
            mEntity = null;
            File f = new File(getDiskCachePath(context));
            if (!f.getParentFile().exists())
                f.getParentFile().createNewFile();

            if (f.exists())
                f.delete();
        } catch (Throwable e) {
            PushLog.inst().log(TAG + ",clearCache()," + e.toString());
        }
    }


    /**
     * The local mEntity shadows the field. The method returns null when the file is missing,
     * unreadable or of another type.
     */
    private NotificationEntity getEntityFromDisk(Context context) {
        FileInputStream in = null;
        ObjectInputStream inStream = null;
        NotificationEntity mEntity = null;
        try {
            in = new FileInputStream(getDiskCachePath(context));
            inStream = new ObjectInputStream(in);
            mEntity = (NotificationEntity) inStream.readObject();

        } catch (Throwable e) {
            PushLog.inst().log(TAG + ",getEntityFromDisk()," + e.toString());
        } finally {
            try {
                if (in != null)
                    in.close();
                if (inStream != null)
                    inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mEntity;
    }


    private void saveToDisk(NotificationEntity entity, Context context) {
        FileOutputStream out = null;
        ObjectOutputStream ost = null;
        try {
            // The stream overwrites any existing file, so the file holds only this one object.
            out = new FileOutputStream(getDiskCachePath(context));
            ost = new ObjectOutputStream(out);
            ost.writeObject(entity);
            ost.flush();
            ost.close();
        } catch (Throwable e) {
            PushLog.inst().log(TAG + ",saveToDisk()," + e.toString());
        } finally {
            try {
                if (out != null)
                    out.close();
                if (ost != null)
                    ost.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    private String getDiskCachePath(Context context) {
        try {
            String cachePath = context.getCacheDir().getPath();
            // The file always sits at <cacheDir>/NotificationEntity.
            return cachePath + "/" + fileName;
        } catch (Throwable e) {
            PushLog.inst().log(TAG + ",getDiskCachePath()," + e.toString());
        }
        return "";
    }
}
