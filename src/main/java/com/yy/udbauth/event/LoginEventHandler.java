/*
 * Decodes login packets for LoginImpl. A challenge (5002) is parsed directly. Any other type is
 * looked up in a table from type code to message class, then instantiated by reflection,
 * unmarshalled and passed to LoginImpl.notifyListeners. Unknown types, and classes that cannot be
 * created, are logged and dropped.
 */
package com.yy.udbauth.event;

import android.util.SparseArray;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yy.udbauth.core.log2.UdbLog;
import com.yy.udbauth.protocol.UdbMessages;

public class LoginEventHandler {
    private LoginImpl login;

    public LoginEventHandler(LoginImpl login) {
        this.login = login;
        // The field initializer for messageTypes runs before this constructor body even though it
        // is declared below, so the map already exists here. A new message type needs an entry
        // here and a public no-argument constructor on its class.
        messageTypes.put(UdbMessages.MESSAGE_TYPE_VERIFY_RESULT, UdbMessages.VerifyResultMessage.class);
        messageTypes.put(UdbMessages.MESSAGE_TYPE_REGISTER_RESULT, UdbMessages.RegisterResultMessage.class);
        messageTypes.put(UdbMessages.MESSAGE_TYPE_HEARTBEART_RESP, UdbMessages.HeartbeatResponse.class);
        messageTypes.put(UdbMessages.MESSAGE_TYPE_MAP_SHORT_RESP, UdbMessages.MapResponse.class);
        messageTypes.put(UdbMessages.MESSAGE_TYPE_MAP_LONG_RESP, UdbMessages.MapExtResponse.class);
    }

    public void onEvent(int packetSrc, int type, byte[] body) {
        // Challenges skip the table, which has no entry for 5002.
        if (type == UdbMessages.MESSAGE_TYPE_CHALLENGE) {
            handleChallenge(packetSrc, type, body);
        } else {
            dispatch(type, body);
        }
    }

    private SparseArray<Class<? extends UdbMessages.BaseMessage>> messageTypes = new SparseArray<Class<? extends UdbMessages.BaseMessage>>();

    private void dispatch(int type, byte[] body) {
        try {
            Class<? extends UdbMessages.BaseMessage> clazz = messageTypes.get(type);
            if (clazz == null) {
                UdbLog.info("YYUDB", "LoginEventHandler::onEvent, invalid type=" + type);
                return;
            }
            // newInstance needs an accessible no-argument constructor. When it fails, the
            // exception is caught below and the message is skipped. Exceptions thrown by
            // unmarshall itself are not caught here.
            UdbMessages.BaseMessage message = clazz.newInstance();
            message.unmarshall(body);
            login.notifyListeners(message);
        } catch (InstantiationException | IllegalAccessException e) {
            UdbLog.info("YYUDB", "LoginEventHandler::onEvent, exception!!! type=" + type);
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void handleChallenge(int packetSrc, int type, byte[] body) {
        UdbMessages.ChallengeMessage message = new UdbMessages.ChallengeMessage();
        message.unmarshall(body);
        login.notifyListeners(message);
    }
}
