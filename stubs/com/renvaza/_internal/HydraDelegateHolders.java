/*
 * Stand-in for the Hydra SDK's delegate fan-out: one Delegate handed to the native side that
 * passes each event on to every added delegate.
 */
package com.renvaza._internal;

import com.renvaza.Hydra;

import java.util.concurrent.CopyOnWriteArrayList;

public class HydraDelegateHolders implements Hydra.Delegate {
    private static final HydraDelegateHolders INSTANCE = new HydraDelegateHolders();
    private final CopyOnWriteArrayList<Hydra.Delegate> delegates = new CopyOnWriteArrayList<Hydra.Delegate>();

    public static HydraDelegateHolders getInstance() {
        return INSTANCE;
    }

    public void addDelegate(Hydra.Delegate delegate) {
        if (delegate != null) {
            delegates.addIfAbsent(delegate);
        }
    }

    public void removeDelegate(Hydra.Delegate delegate) {
        delegates.remove(delegate);
    }

    @Override
    public void onKickoff(int seq, String context) {
        for (Hydra.Delegate d : delegates) {
            d.onKickoff(seq, context);
        }
    }

    @Override
    public void onTokenEvent(long seq, int err, String context) {
        for (Hydra.Delegate d : delegates) {
            d.onTokenEvent(seq, err, context);
        }
    }

    @Override
    public void onStateChanged(Hydra.State oldState, Hydra.State newState) {
        for (Hydra.Delegate d : delegates) {
            d.onStateChanged(oldState, newState);
        }
    }

    @Override
    public void onConnectionChanged(Hydra.ConnectionState state) {
        for (Hydra.Delegate d : delegates) {
            d.onConnectionChanged(state);
        }
    }
}
