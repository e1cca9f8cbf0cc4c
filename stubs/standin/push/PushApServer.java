/*
 * Stand-in (test infrastructure) for the push access point (AP) the push SDK's native core keeps
 * its long connection to; the real push servers are not to be had.
 */
package standin.push;

import com.yy.pushsvc.Marshallable;
import com.yy.pushsvc.msg.APPong;
import com.yy.pushsvc.msg.EventType;
import com.yy.pushsvc.msg.FetchPushMsg;
import com.yy.pushsvc.msg.FetchPushMsgAck;
import com.yy.pushsvc.msg.PushEvtRegPushAppResV2;
import com.yy.pushsvc.msg.PushEvtUnRegPushAppResV2;
import com.yy.pushsvc.msg.PushLoginRes;
import com.yy.pushsvc.msg.PushMessage;
import com.yy.pushsvc.msg.PushNewMsgStatAck;
import com.yy.pushsvc.msg.PushNotification;
import com.yy.pushsvc.msg.PushSvcInfo;
import com.yy.pushsvc.msg.RegCaredApp;
import com.yy.pushsvc.msg.RegCaredAppRes;
import com.yy.pushsvc.msg.RegPushAppV2Req;
import com.yy.pushsvc.msg.UnRegPushAppV2Req;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A loopback push access point in the frame format of the native-core stand-in
 * (com.yy.pushsvc.jni.YYPushSvcLib): little-endian int length, int type, marshalled message.
 *
 * <p>It logs devices in (PushSvcInfo, type 23): a device keeps the token it brings, a device
 * without one gets a new token. It answers pings, registers the app keys a device cares for, binds
 * and unbinds accounts per app key (answering 20 and 22 with 200), and delivers messages: {@link
 * #push} queues a message for every logged-in device that cares for its app key and sends a
 * PushNotification; the device fetches (8) and gets the waiting messages (9); its acknowledgement
 * (10) removes them. Message-state reports (53) are kept and acknowledged, as are uploads of collected states (35).
 *
 * <p>Use: {@code PushApServer ap = new PushApServer().start(0);} then point the core at it with
 * {@code -Dyypush.ap.port=<ap.port()>} (host 127.0.0.1). Alone: {@code java ...
 * standin.push.PushApServer [port]} (default 4300).
 */
public final class PushApServer {

    private ServerSocket server;
    private final List<Device> devices = new ArrayList<>();
    private final Map<Integer, Set<String>> bound = new LinkedHashMap<>();
    private final List<Integer> reportedStates = new ArrayList<>();
    private long nextBroadId = 1;

    public static void main(String[] args) throws IOException, InterruptedException {
        PushApServer ap = new PushApServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 4300);
        System.out.println("[push-ap-stand-in] listening on " + ap.port());
        Thread.currentThread().join();
    }

    /** Listens on 127.0.0.1 at this port (0 takes a free one). */
    public synchronized PushApServer start(int port) throws IOException {
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread accept = new Thread(this::acceptLoop, "push-ap-stand-in");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public synchronized int port() {
        return server.getLocalPort();
    }

    public void stop() {
        List<Device> all;
        synchronized (this) {
            all = new ArrayList<>(devices);
            devices.clear();
        }
        try {
            server.close();
        } catch (IOException ignore) {
        }
        for (Device d : all) {
            d.close();
        }
    }

    /** The tokens of the devices logged in now. */
    public synchronized List<String> loggedInTokens() {
        List<String> out = new ArrayList<>();
        for (Device d : devices) {
            if (d.token != null) {
                out.add(d.token);
            }
        }
        return out;
    }

    /** The accounts bound for this app key. */
    public synchronized Set<String> boundAccounts(int appKey) {
        Set<String> accounts = bound.get(appKey);
        return accounts == null ? new LinkedHashSet<>() : new LinkedHashSet<>(accounts);
    }

    /** The states (2 arrived, 4 clicked) devices reported, in order. */
    public synchronized List<Integer> reportedStates() {
        return new ArrayList<>(reportedStates);
    }

    /**
     * Queues a message for every logged-in device that registered this app key and tells them to
     * fetch it; returns how many devices it went to.
     */
    public int push(int appKey, long uid, long msgId, long pushId, int msgType, byte[] body) {
        PushMessage msg = new PushMessage();
        msg.appKey = appKey;
        msg.uid = uid;
        msg.msgID = msgId;
        msg.pushID = pushId;
        msg.msgType = msgType;
        msg.msgBody = body;
        List<Device> targets = new ArrayList<>();
        synchronized (this) {
            for (Device d : devices) {
                if (d.token != null && d.appKeys.contains(appKey)) {
                    d.waiting.add(msg);
                    targets.add(d);
                }
            }
        }
        for (Device d : targets) {
            d.send(new PushNotification());
        }
        return targets.size();
    }

    /**
     * Pushes an app message: its body laid out as the service reads it
     * (msg.InternalServiceBroadcastMsg: a leading int, title, description, url, payload).
     */
    public int pushPayload(int appKey, long uid, long msgId, long pushId, String title, String text, byte[] payload) {
        Marshallable body = new Marshallable();
        body.marshallInit();
        body.pushInt(0);
        body.pushString16(title);
        body.pushString16(text);
        body.pushString16("");
        body.pushBytes(payload);
        return push(appKey, uid, msgId, pushId, 0, body.marshall());
    }

    /** How many pushed messages devices have not acknowledged yet. */
    public synchronized int waitingCount() {
        int n = 0;
        for (Device d : devices) {
            n += d.waiting.size();
        }
        return n;
    }

    private void acceptLoop() {
        while (true) {
            Socket s;
            try {
                s = server.accept();
            } catch (IOException e) {
                return;
            }
            Device d = new Device(s);
            synchronized (this) {
                devices.add(d);
            }
            Thread t = new Thread(d::readLoop, "push-ap-device");
            t.setDaemon(true);
            t.start();
        }
    }

    private synchronized long nextBroadId() {
        return nextBroadId++;
    }

    private final class Device {
        final Socket socket;
        final Set<Integer> appKeys = new LinkedHashSet<>();
        final List<PushMessage> waiting = new ArrayList<>();
        volatile String token;

        Device(Socket socket) {
            this.socket = socket;
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignore) {
            }
        }

        synchronized void send(Marshallable msg) {
            send(msg.getType(), msg.marshall());
        }

        synchronized void send(int type, byte[] body) {
            try {
                ByteBuffer frame = ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN);
                frame.putInt(4 + body.length).putInt(type).put(body);
                OutputStream out = socket.getOutputStream();
                out.write(frame.array());
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void readLoop() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int length = Integer.reverseBytes(in.readInt());
                    int type = Integer.reverseBytes(in.readInt());
                    byte[] body = new byte[length - 4];
                    in.readFully(body);
                    handle(type, body);
                }
            } catch (IOException e) {
                // the device went away
            } finally {
                synchronized (PushApServer.this) {
                    devices.remove(this);
                }
                close();
            }
        }

        private void handle(int type, byte[] body) {
            switch (type) {
                case EventType.EVENT_PUSH_SVC_INFO: {
                    PushSvcInfo info = new PushSvcInfo();
                    info.unmarshall(body);
                    String t = info.mTokenID == null || info.mTokenID.length == 0
                            ? UUID.randomUUID().toString().replace("-", "") : new String(info.mTokenID);
                    synchronized (PushApServer.this) {
                        appKeys.addAll(info.mAppKeys);
                        token = t;
                    }
                    PushLoginRes res = new PushLoginRes();
                    res.resCode = 200;
                    res.tokenID = t.getBytes();
                    send(res);
                    break;
                }
                case EventType.EVENT_PING:
                    send(new APPong());
                    break;
                case EventType.EVENT_REG_CARED_APP: {
                    RegCaredApp req = new RegCaredApp();
                    req.unmarshall(body);
                    synchronized (PushApServer.this) {
                        appKeys.addAll(req.appKeys);
                        appKeys.addAll(req.appkeyTicket.keySet());
                    }
                    RegCaredAppRes res = new RegCaredAppRes();
                    res.mResCode = 200;
                    send(res);
                    break;
                }
                case EventType.EVENT_REG_PUSH_APP_V2: {
                    RegPushAppV2Req req = new RegPushAppV2Req();
                    req.unmarshall(body);
                    synchronized (PushApServer.this) {
                        bound.computeIfAbsent(req.mAppID, k -> new LinkedHashSet<>()).add(req.mAccount);
                    }
                    PushEvtRegPushAppResV2 res = new PushEvtRegPushAppResV2();
                    res.mAppID = req.mAppID;
                    res.mAccount = req.mAccount;
                    res.mResCode = 200;
                    send(res);
                    break;
                }
                case EventType.EVENT_UNREG_PUSH_APP_V2: {
                    UnRegPushAppV2Req req = new UnRegPushAppV2Req();
                    req.unmarshall(body);
                    synchronized (PushApServer.this) {
                        Set<String> accounts = bound.get(req.mAppID);
                        if (accounts != null) {
                            accounts.remove(req.mAccount);
                        }
                    }
                    PushEvtUnRegPushAppResV2 res = new PushEvtUnRegPushAppResV2();
                    res.mAppID = req.mAppID;
                    res.mAccount = req.mAccount;
                    res.mResCode = 200;
                    send(res);
                    break;
                }
                case EventType.EVENT_FETCH_PUSH_MSG: {
                    FetchPushMsg req = new FetchPushMsg();
                    req.unmarshall(body);
                    List<PushMessage> msgs;
                    synchronized (PushApServer.this) {
                        msgs = new ArrayList<>(waiting);
                    }
                    send(EventType.EVENT_FETCH_PUSH_MSG_RES, fetchResult(msgs, Math.max(req.mMaxBroadId, nextBroadId())));
                    break;
                }
                case EventType.EVENT_FETCH_PUSH_MSG_ACK: {
                    FetchPushMsgAck ack = new FetchPushMsgAck();
                    ack.unmarshall(body);
                    synchronized (PushApServer.this) {
                        waiting.removeIf(m -> ack.mMsgIDs.contains(m.msgID));
                    }
                    break;
                }
                case EventType.EVENT_PUSH_NEW_MSG_STAT: {
                    com.yy.pushsvc.msg.PushNewMsgStat stat = new com.yy.pushsvc.msg.PushNewMsgStat();
                    stat.unmarshall(body);
                    synchronized (PushApServer.this) {
                        for (com.yy.pushsvc.msg.PushMsgStateInfo s : stat.mVecMsgStat) {
                            reportedStates.add((int) s.uStat);
                        }
                    }
                    PushNewMsgStatAck ack = new PushNewMsgStatAck();
                    ack.mResCode = 200;
                    send(ack);
                    break;
                }
                case EventType.EVENT_UPLOAD_PUSH_STATE: {
                    // the batch's key (its first field) is acknowledged
                    com.yy.pushsvc.msg.PushEvtUploadTypeStatesRes res = new com.yy.pushsvc.msg.PushEvtUploadTypeStatesRes();
                    res.mKey = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getLong();
                    res.mResCode = 200;
                    send(res);
                    break;
                }
                default:
                    System.out.println("[push-ap-stand-in] type " + type + " (" + body.length + " bytes) taken, no answer");
                    break;
            }
        }
    }

    /** FetchPushMsgRes (9) as msg.FetchPushMsgRes reads it. */
    private static byte[] fetchResult(List<PushMessage> msgs, long maxBroadId) {
        Marshallable m = new Marshallable();
        m.marshallInit();
        m.pushInt(msgs.size());
        for (PushMessage msg : msgs) {
            m.pushInt(msg.appKey);
            m.pushInt64(msg.uid);
            m.pushInt64(msg.msgID);
            m.pushInt(msg.msgType);
            m.pushBytes(msg.msgBody);
            m.pushInt64(msg.pushID);
        }
        m.pushBool(false);
        m.pushInt64(maxBroadId);
        m.pushInt(0);
        return m.marshall();
    }
}
