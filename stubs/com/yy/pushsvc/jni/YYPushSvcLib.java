// Stand-in for the push SDK's native core (libyypushsvc with libcrypto/libssl), which is not
// available: NativeHelper's native entries hand on to it.
package com.yy.pushsvc.jni;

import com.yy.pushsvc.Marshallable;
import com.yy.pushsvc.msg.EventType;
import com.yy.pushsvc.msg.PushChannelState;
import com.yy.pushsvc.msg.PushEvtConnToAp;
import com.yy.pushsvc.msg.PushEvtReloginFailed;
import com.yy.pushsvc.msg.PushEvtUploadAPPushLoginReqCount;
import com.yy.pushsvc.msg.PushLoginRes;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the push SDK's native core (libyypushsvc with libcrypto/libssl), which is not
 * available: NativeHelper's native entries hand on to it. It keeps one TCP link to the push
 * access point, at the address set by NativeHelper.setAPIP or else the system properties
 * yypush.ap.host (default 127.0.0.1) and yypush.ap.port (default 4300). On the link each frame is
 * a little-endian int length (of what follows), an int type (msg.EventType) and the marshalled
 * message. The core logs in with the last PushSvcInfo its service gave it (type 23); the server's
 * PushLoginRes is passed on, and a 200 also reports the channel as connected (99, state 1).
 * Frames from the server go to the service as events; requests go to the server while the link is
 * logged in. A failed connect reports a failed relogin (32); a lost link also the broken channel
 * (99, state 2). Nothing here ends the process.
 */
public final class YYPushSvcLib {
    public static final String HOST_PROPERTY = "yypush.ap.host";
    public static final String PORT_PROPERTY = "yypush.ap.port";
    public static final int DEFAULT_PORT = 4300;

    private static final int CONNECT_TIMEOUT_MS = 10 * 1000;
    private static final long LOGIN_INFO_WAIT_MS = 30 * 1000;

    private static volatile NativeHelper sHelper;
    private static volatile String sApIp;
    private static byte[] sLoginInfo;
    private static Link sLink;

    private YYPushSvcLib() {
    }

    /** The three libraries of the core are "there"; any other name is not. */
    public static void loadLibrary(String name) {
        if (!"crypto.1.1".equals(name) && !"ssl.1.1".equals(name) && !"yypushsvc".equals(name)) {
            throw new UnsatisfiedLinkError("no " + name + " in the push core stand-in");
        }
    }

    /** A new service's core: it logs in with what that service gives it, not an earlier one's. */
    public static synchronized void nativeInit(NativeHelper helper) {
        sHelper = helper;
        sLoginInfo = null;
    }

    public static void nativeStart() {
    }

    /** The test flag and the IPv6 switch steer the native core only: nothing to keep. */
    public static void setTestFlag(int testFlag) {
    }

    public static void setUseIpv6(int useIpv6) {
    }

    public static void setAPIP(byte[] ip) {
        sApIp = ip == null || ip.length == 0 ? null : new String(ip);
    }

    public static void setJNILogInfo(byte[] appVersion, byte[] logPath) {
    }

    public static void setCrashInfo(int type, int code, byte[] version) {
    }

    public static synchronized void startService() {
        if (sLink != null && sLink.isAlive()) {
            return;
        }
        sLink = new Link();
        sLink.start();
    }

    public static synchronized void stopService() {
        if (sLink != null) {
            sLink.close();
            sLink = null;
        }
    }

    public static void sendRequest(int type, byte[] data) {
        if (type == EventType.EVENT_PUSH_SVC_INFO) {
            synchronized (YYPushSvcLib.class) {
                sLoginInfo = data;
                YYPushSvcLib.class.notifyAll();
            }
            return;
        }
        if (type == EventType.EVENT_LINK_RECONNECT || type == EventType.EVENT_CURRENT_LINK_RECONNECT) {
            stopService();
            startService();
            return;
        }
        Link link;
        synchronized (YYPushSvcLib.class) {
            link = sLink;
        }
        if (link == null || !link.loggedIn) {
            return;
        }
        link.send(type, data);
    }

    private static void emit(Marshallable msg) {
        NativeHelper helper = sHelper;
        if (helper != null) {
            helper.onEvent(msg.getType(), msg.marshall());
        }
    }

    private static void emit(int type, byte[] data) {
        NativeHelper helper = sHelper;
        if (helper != null) {
            helper.onEvent(type, data);
        }
    }

    private static final class Link extends Thread {
        private final Socket mSocket = new Socket();
        private volatile boolean mClosed = false;
        volatile boolean loggedIn = false;

        Link() {
            super("YY_PushCore_Link");
            setDaemon(true);
        }

        void close() {
            mClosed = true;
            try {
                mSocket.close();
            } catch (IOException ignore) {
            }
        }

        synchronized void send(int type, byte[] data) {
            try {
                byte[] body = data == null ? new byte[0] : data;
                ByteBuffer frame = ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN);
                frame.putInt(4 + body.length).putInt(type).put(body);
                OutputStream out = mSocket.getOutputStream();
                out.write(frame.array());
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        @Override
        public void run() {
            String host = sApIp != null ? sApIp : System.getProperty(HOST_PROPERTY, "127.0.0.1");
            int port = Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
            PushEvtConnToAp connTo = new PushEvtConnToAp();
            connTo.mApIp = host;
            connTo.mPort = port;
            emit(connTo);
            try {
                mSocket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            } catch (IOException e) {
                if (!mClosed) {
                    emit(new PushEvtReloginFailed());
                }
                return;
            }
            byte[] login = waitForLoginInfo();
            if (login == null || mClosed) {
                close();
                return;
            }
            emit(new PushEvtUploadAPPushLoginReqCount());
            send(EventType.EVENT_PUSH_SVC_INFO, login);
            try {
                DataInputStream in = new DataInputStream(mSocket.getInputStream());
                while (!mClosed) {
                    int length = Integer.reverseBytes(in.readInt());
                    int type = Integer.reverseBytes(in.readInt());
                    byte[] body = new byte[length - 4];
                    in.readFully(body);
                    emit(type, body);
                    if (type == EventType.EVENT_LOGIN_RES) {
                        PushLoginRes res = new PushLoginRes();
                        res.unmarshall(body);
                        if (res.resCode == 200) {
                            loggedIn = true;
                            PushChannelState state = new PushChannelState();
                            state.state = 1;
                            emit(state);
                        }
                    }
                }
            } catch (IOException e) {
                if (!mClosed) {
                    if (loggedIn) {
                        PushChannelState state = new PushChannelState();
                        state.state = 2;
                        emit(state);
                    }
                    emit(new PushEvtReloginFailed());
                }
            } finally {
                loggedIn = false;
                close();
            }
        }

        private byte[] waitForLoginInfo() {
            long until = System.currentTimeMillis() + LOGIN_INFO_WAIT_MS;
            synchronized (YYPushSvcLib.class) {
                while (sLoginInfo == null && !mClosed) {
                    long left = until - System.currentTimeMillis();
                    if (left <= 0) {
                        break;
                    }
                    try {
                        YYPushSvcLib.class.wait(left);
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
                return sLoginInfo;
            }
        }
    }
}
