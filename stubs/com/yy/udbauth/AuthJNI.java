/*
 * Stand-in for AuthJNI, the Java bridge to the UDB native login library (a whole outside engine
 * that is not in the tree). Nothing native is loaded and nothing here can fail the start: the init
 * calls keep what they are given, log lines go to the registered LogCallback, and raw packets
 * (sendToServer) and login requests (sendRequest) go to a Transport. Until initLib runs the transport
 * drops everything; initLib, where the native library would open its server channel, plugs in the
 * secure-centre stand-in's UDB channel (standin.securecenter.UdbChannel, at the address of the
 * securecenter.host / securecenter.port properties), whose replies come back through onResponse.
 */
package com.yy.udbauth;

import android.content.Context;

import com.yy.udbauth.event.LoginImpl;
import com.yy.udbauth.protocol.LoginListener;
import com.yy.udbauth.ui.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

import standin.securecenter.UdbChannel;

public class AuthJNI {

    /** Where the channel's outgoing traffic goes. */
    public interface Transport {
        void sendToServer(int uri, byte[] data);

        void sendRequest(byte[] request);
    }

    private static final Transport NO_TRANSPORT = new Transport() {
        @Override
        public void sendToServer(int uri, byte[] data) {
        }

        @Override
        public void sendRequest(byte[] request) {
        }
    };

    /** The stand-in server's UDB channel; it carries no login requests. */
    private static final Transport UDB_CHANNEL = new Transport() {
        @Override
        public void sendToServer(int uri, byte[] data) {
            UdbChannel.send(uri, data);
        }

        @Override
        public void sendRequest(byte[] request) {
        }
    };

    private static final AuthJNI instance = new AuthJNI();

    private static volatile Transport transport = NO_TRANSPORT;
    private static volatile JSONObject udbInfo;

    private final LoginImpl login;
    private volatile DataCallback handleResCallback;
    private volatile ResultCallback loginResCallback;
    private volatile LogCallback logCallback;

    private AuthJNI() {
        login = new LoginImpl(this);
    }

    public static AuthJNI instance() {
        return instance;
    }

    /** There is no native library to load. */
    public void loadLibrary() {
    }

    /** Keeps the init JSON; false when it is not a JSON object. */
    public static boolean setUdbInfo(byte[] info) {
        try {
            udbInfo = new JSONObject(new String(info));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public boolean initLib(Context context, String appId) {
        UdbChannel.setCallback(this::onResponse);
        transport = UDB_CHANNEL;
        return udbInfo != null;
    }

    public void initWatcher() {
    }

    /** The allowed-app list and the carrier type only steer the native engine: nothing to keep. */
    public static void insertVerifyAppid(byte[] appid) {
    }

    public static void setCarrierType(int type) {
    }

    public static void sendRequest(byte[] request) {
        transport.sendRequest(request);
    }

    public static void sendToServer(int uri, byte[] data) {
        transport.sendToServer(uri, data);
    }

    public LoginListener getLogin() {
        return login;
    }

    /** One callback for the whole channel: each call replaces the last. */
    public void setHandleResCallback(DataCallback callback) {
        handleResCallback = callback;
    }

    public void setLoginResCallback(ResultCallback callback) {
        loginResCallback = callback;
    }

    public void setUdbLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    /** A log line of the SDK; the native library would write it to its log and the callback. */
    public void onLogOutput(byte[] log) {
        LogCallback callback = logCallback;
        if (callback != null) {
            callback.onLog(new String(log));
        }
    }

    /** A reply packet of the channel, as the native side hands it up. */
    public void onResponse(int uri, byte[] data) {
        DataCallback callback = handleResCallback;
        if (callback != null) {
            callback.onData(uri, data);
        }
    }
}
