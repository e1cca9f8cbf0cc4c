/*
 * Turns a raw type-3 body into a Type3Response and passes it to its session's listeners. Every
 * other type is dropped without notice.
 */
package com.yy.udbauth.dispatch;

import com.yy.udbauth.protocol.Type3Messages;

/**
 * 消息分发类
 */
public class Type3Dispatcher {

    private Type3Session session;

    public Type3Dispatcher(Type3Session session) {
        this.session = session;
    }

    /**
     * src and type are not used here. The body is parsed as a single response and handed back to
     * the owning session.
     */
    public void dispatchResponse(int src, int type, byte[] body) {
        Type3Messages.Type3Response message = new Type3Messages.Type3Response();
        message.parseBody(body);
        session.notifyListeners(message);
    }

    public void dispatch(int type, byte[] body) {
        switch (type) {
            case 3:
                dispatchResponse(3, type, body);
                break;
            default:
                break;
        }
    }

}
