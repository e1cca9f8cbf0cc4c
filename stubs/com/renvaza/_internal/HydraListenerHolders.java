/*
 * Stand-in for the Hydra SDK's listener fan-out: one Listener handed to the native side that
 * passes each message on to every added listener.
 */
package com.renvaza._internal;

import com.renvaza.DigitGroup;
import com.renvaza.Hydra;
import com.renvaza.Message;
import com.renvaza.ServiceId;

import java.util.concurrent.CopyOnWriteArrayList;

public class HydraListenerHolders implements Hydra.Listener {
    private static final HydraListenerHolders INSTANCE = new HydraListenerHolders();
    private final CopyOnWriteArrayList<Hydra.Listener> listeners = new CopyOnWriteArrayList<Hydra.Listener>();

    public static HydraListenerHolders getInstance() {
        return INSTANCE;
    }

    public void addListener(Hydra.Listener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeListener(Hydra.Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onRecv(ServiceId serviceId, Message msg) {
        for (Hydra.Listener l : listeners) {
            l.onRecv(serviceId, msg);
        }
    }

    @Override
    public void onRecv(ServiceId serviceId, String group, Message msg) {
        for (Hydra.Listener l : listeners) {
            l.onRecv(serviceId, group, msg);
        }
    }

    @Override
    public void onRecv(ServiceId serviceId, DigitGroup group, Message msg) {
        for (Hydra.Listener l : listeners) {
            l.onRecv(serviceId, group, msg);
        }
    }
}
