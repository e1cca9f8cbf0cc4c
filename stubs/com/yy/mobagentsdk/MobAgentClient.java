/*
 * Stand-in for the MobAgent SDK's client (the SDK is not in the tree), written from its caller
 * com.yy.yyudbsec.net.MobAgentProtoManager. It carries (service short name, packet) pairs over TCP
 * to the secure-centre stand-in server (standin.securecenter.SecureCenterServer) at the address of
 * the system properties securecenter.host (default 127.0.0.1) and securecenter.port (default
 * 40990). Once connected it reports the server's time (onServerTime) and direct mode (setMode(2)),
 * and hands each reply packet to onData on the connection's reader thread. send reconnects when
 * the server went away; with nobody listening it returns a negative code.
 */
package com.yy.mobagentsdk;

import android.content.Context;

import standin.securecenter.SecureCenterLink;

import java.io.IOException;

public class MobAgentClient {

    /** send's answer when init has not run. */
    public static final int NOT_READY = -9;
    /** send's answer when the server can't be reached. */
    public static final int SEND_FAILED = -1;

    private static MobAgentClient instance;

    private volatile MobAgentListener listener;
    private SecureCenterLink link;
    private boolean initialized;
    private Integer unannouncedTime;
    private Thread connector;

    public static synchronized MobAgentClient getInstance() {
        if (instance == null) {
            instance = new MobAgentClient();
        }
        return instance;
    }

    /**
     * Connects to the server (afresh, so the listener set next hears the server's time and direct
     * mode). Returns 0 when connected; otherwise -1, and keeps trying in the background once a
     * second until the server is there or release is called.
     */
    public int init(Context context, String appId, String appKey) {
        SecureCenterLink old;
        synchronized (this) {
            initialized = true;
            listener = null;
            unannouncedTime = null;
            old = link;
            link = null;
        }
        if (old != null) {
            old.close();
        }
        if (connect()) {
            return 0;
        }
        startConnector();
        return SEND_FAILED;
    }

    public void setListener(MobAgentListener listener) {
        this.listener = listener;
        announce();
    }

    /** 0 when the packet went out; -9 before init; -1 when the server can't be reached. */
    public int send(byte[] shortName, byte[] packet) {
        synchronized (this) {
            if (!initialized) {
                return NOT_READY;
            }
        }
        for (int attempt = 0; attempt < 2; attempt++) {
            if (!connect()) {
                return SEND_FAILED;
            }
            SecureCenterLink current;
            synchronized (this) {
                current = link;
            }
            if (current == null) {
                continue;
            }
            try {
                current.sendMobAgent(shortName, packet);
                return 0;
            } catch (IOException e) {
                dropLink(current);
            }
        }
        return SEND_FAILED;
    }

    public void release() {
        SecureCenterLink old;
        synchronized (this) {
            initialized = false;
            old = link;
            link = null;
            unannouncedTime = null;
            if (connector != null) {
                connector.interrupt();
                connector = null;
            }
        }
        if (old != null) {
            old.close();
        }
    }

    private boolean connect() {
        synchronized (this) {
            if (link != null && link.isOpen()) {
                return true;
            }
            if (!initialized) {
                return false;
            }
            try {
                link = SecureCenterLink.open(new Receiver());
                return true;
            } catch (IOException e) {
                link = null;
                return false;
            }
        }
    }

    private synchronized void dropLink(SecureCenterLink old) {
        old.close();
        if (link == old) {
            link = null;
        }
    }

    private synchronized void startConnector() {
        if (connector != null) {
            return;
        }
        connector = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!connect()) {
                        synchronized (MobAgentClient.this) {
                            if (!initialized) {
                                return;
                            }
                        }
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException ignore) {
                } finally {
                    synchronized (MobAgentClient.this) {
                        if (connector == Thread.currentThread()) {
                            connector = null;
                        }
                    }
                }
            }
        }, "mobagent-connector");
        connector.setDaemon(true);
        connector.start();
    }

    /** Tells the listener, once per connection, the server's time and then direct mode. */
    private void announce() {
        MobAgentListener l = listener;
        Integer time;
        synchronized (this) {
            if (l == null || unannouncedTime == null) {
                return;
            }
            time = unannouncedTime;
            unannouncedTime = null;
        }
        l.onServerTime(time);
        l.setMode(2);
    }

    private class Receiver implements SecureCenterLink.Receiver {
        @Override
        public void onServerTime(int seconds) {
            synchronized (MobAgentClient.this) {
                unannouncedTime = seconds;
            }
            announce();
        }

        @Override
        public void onMobAgentData(byte[] packet) {
            MobAgentListener l = listener;
            if (l != null) {
                l.onData(packet);
            }
        }

        @Override
        public void onUdbData(int uri, byte[] body) {
        }

        @Override
        public void onClosed() {
        }
    }
}
