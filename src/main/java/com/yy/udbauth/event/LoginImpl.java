/*
 * Entry point for source-0 login packets: onPacket forwards them to a LoginEventHandler, which
 * decodes them and calls notifyListeners back here. Listeners registered through addListener share
 * one list guarded by this object's lock, so registration and delivery never overlap.
 */
package com.yy.udbauth.event;

import com.yy.udbauth.AuthJNI;
import com.yy.udbauth.core.base.Packet;
import com.yy.udbauth.core.base.PacketListener;
import com.yy.udbauth.core.log2.UdbLog;
import com.yy.udbauth.protocol.LoginListener;

import java.util.ArrayList;

public class LoginImpl implements LoginListener {
    /**
     * Filled only through addListener, which rejects null and entries already present.
     */
    ArrayList<PacketListener> listeners = new ArrayList<PacketListener>();

    LoginEventHandler eventHandler;

    AuthJNI authJni;

    public LoginImpl(AuthJNI authJni) {
        eventHandler = new LoginEventHandler(this);
        this.authJni = authJni;
    }

    public void onPacket(int src, int type, byte[] body) {
        switch (src) {
            case 0: {
                eventHandler.onEvent(src, type, body);
            }
            break;

            default:
                break;
        }
    }

    public void notifyListeners(Packet p) {
        if (p == null)
            return;
        synchronized (this) {
            for (PacketListener l : listeners) {
                l.handlePacket(p);
            }
        }
    }

    @Override
    public void addListener(PacketListener l) {
        if (l == null)
            return;
        synchronized (this) {
            if (l == null)
                return;
            // contains compares with equals, so a listener equal to one already registered is not
            // added again. Each listener therefore gets every packet once.
            if (listeners.contains(l))
                return;
            UdbLog.info("LoginImp", "watch");
            listeners.add(l);
        }
    }

}
