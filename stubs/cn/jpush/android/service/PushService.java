// Stand-in for JiGuang push's service component (PushMgr only turns it on and off).
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for JiGuang push's service component (PushMgr only turns it on and off).
 */
public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
