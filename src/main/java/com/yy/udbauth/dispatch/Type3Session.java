/*
 * Routes packets whose source is 3 to its own Type3Dispatcher. The dispatcher parses them and
 * calls notifyListeners back on this session, which delivers each packet to the registered
 * listeners under this object's lock.
 */
package com.yy.udbauth.dispatch;

import com.yy.udbauth.AuthJNI;
import com.yy.udbauth.core.base.Packet;
import com.yy.udbauth.core.base.PacketListener;

import java.util.ArrayList;

/**
 * 会话管理类
 */
public class Type3Session {

    ArrayList<PacketListener> listeners = new ArrayList<PacketListener>();

    /**
     * Created in the constructor with a back reference to this session, so parsed results come
     * back through notifyListeners.
     */
    Type3Dispatcher dispatcher;

    AuthJNI authJni;

    public Type3Session(AuthJNI authJni) {
        dispatcher = new Type3Dispatcher(this);
        this.authJni = authJni;
    }

    public void onPacket(int src, int type, byte[] body) {
        switch (src) {
            case 3: {
                dispatcher.dispatch(type, body);
            }
            break;

            default:
                break;
        }
    }

    public void notifyListeners(Packet p) {
        if (p == null)
            return;
        // Listeners run while the lock on this session is held. A listener that blocks therefore
        // stalls every other delivery on this session.
        synchronized (this) {
            for (PacketListener l : listeners) {
                l.handlePacket(p);
            }
        }
    }

}
