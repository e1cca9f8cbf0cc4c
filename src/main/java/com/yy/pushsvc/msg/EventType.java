/*
 * Assigns integer codes to push-service events and builds an empty message object for a received
 * code. newMessage is the decoding entry point: a caller reads the code from a packet, gets a
 * fresh Marshallable of the matching class, and then fills it with unmarshall. Codes that have no
 * case return null, and callers must check for that. These include the internal events and several
 * outgoing requests.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Event Type definition
 * @see Marshallable
 */
public class EventType {
    //Internal event types
    public static final int INTERNAL_EVENT_APP_REGISTER = 200;
    /**
     * Internal codes occupy 200 to 205, apart from the protocol codes 0 to 100 and the 300-range
     * codes; newMessage has no case for any of them, so it returns null.
     */
    public static final int INTERNAL_EVENT_APP_DEREGISTER = 201;
    public static final int INTERNAL_EVENT_SM_TIMER = 202;
    public static final int INTERNAL_EVENT_NETWORK_CHANGED = 203;
    public static final int INTERNAL_EVENT_NETWORK_ACCESS = 204;

    public static final int INTERNAL_EVENT_PROC_EXIT = 205;

    // protocol layer 1
    public static final int EVENT_LOGIN = 0;
    /**
     * Requests and their replies mostly take consecutive codes, e.g. LOGIN 0 with LOGIN_RES 1, or
     * FETCH_PUSH_MSG 8 with its reply 9 and ack 10. Codes 4 and 6 are not assigned here.
     */
    public static final int EVENT_LOGIN_RES = 1;
    public static final int EVENT_PING = 2;
    public static final int EVENT_PONG = 3;
    public static final int EVENT_FORCE_OUT = 5;
    public static final int EVENT_PUSH_NOTIFICATION = 7;
    public static final int EVENT_FETCH_PUSH_MSG = 8;
    public static final int EVENT_FETCH_PUSH_MSG_RES = 9;
    public static final int EVENT_FETCH_PUSH_MSG_ACK = 10;
    public static final int EVENT_REG_CARED_APP = 11;
    public static final int EVENT_REG_CARED_APP_RES = 12;
    public static final int EVENT_PUSH_INIT_ENV = 13;
    public static final int EVENT_MSG_DIRECT = 14;
    public static final int EVENT_UNREG_PUSH_APP = 15;
    public static final int EVENT_UNREG_PUSH_APP_RES = 16;
    public static final int EVENT_PUSH_MSG_STAT = 17;
    public static final int EVENT_PUSH_MSG_STAT_ACK = 18;
    // new register push para
    public static final int EVENT_REG_PUSH_APP_V2 = 19; // register push
                                                        // application
    public static final int EVENT_REG_PUSH_APP_RES_V2 = 20; // response for
                                                            // register push
                                                            // application
    public static final int EVENT_UNREG_PUSH_APP_V2 = 21; // Unreg push application
    /**
     * Of the V2 register/unregister codes, only the replies 20 and 22 are built by newMessage; the
     * requests 19 and 21 fall to the default branch.
     */
    public static final int EVENT_UNREG_PUSH_APP_RES_V2 = 22; // response for Unreg push application
    public static final int EVENT_PUSH_SVC_INFO = 23;
    public static final int EVENT_CTL_INFO = 24;
    public static final int EVENT_PUSH_REPORT_INFO = 25;
    public static final int EVENT_SET_TAG_RES = 26;
    public static final int EVENT_PUSH_SET_TAG = 27;
    public static final int EVENT_DEL_TAG_RES = 28;
    public static final int EVENT_PUSH_DEL_TAG = 29;

    public static final int EVENT_NETWORK_CHANGE = 31;

    public static final int EVENT_RELOGIN_FAILED = 32;

    public static final int EVENT_CONN_TO_AP = 34;

    /**
     * newMessage builds only the reply 36; PushReqUploadTypeStates sets its own type to 35 in its
     * constructor.
     */
    public static final int EVENT_UPLOAD_PUSH_STATE = 35;    //client upload state to ac
    public static final int EVENT_UPLOAD_PUSH_STATE_RES = 36;//ac return state to client

    public static final int EVENT_UPDATE_SIM_INFO = 37;

    /**
     * newMessage builds 50, 51 and 54, but 53 reaches the default branch.
     */
    public static final int EVENT_UPLOAD_AP_PUSH_LOGIN_REQ_COUNT = 50;
    public static final int EVENT_PUSH_LOGIN_TIMEOUT_COUNT = 51;
    public static final int EVENT_PUSH_NEW_MSG_STAT = 53;
    public static final int EVENT_PUSH_NEW_MSG_STAT_ACK = 54;


    public static final int EVENT_CHANNEL_STATE = 99;
    public static final int EVENT_NATIVE_LOG = 100;//for native log

    public static final int EVENT_TEST = 300;

    public static final int EVENT_LINK_RECONNECT = 301;
    public static final int EVENT_CURRENT_LINK_RECONNECT = 302;

    /**
     * create Message with specified type
     * @param type type of new message
     * @return newly created message
     * 若上层需要支持其它业务, 在这里新加业务类型, 否则对于未识别包类型要返回null
     */
    public static Marshallable newMessage(int type) {
        // Each case returns a freshly constructed instance, so no object is reused across packets.
        // Its fields stay at their defaults until the caller runs unmarshall on it.
        switch (type) {
        case EventType.EVENT_LOGIN:
            return new PushLogin();
        case EventType.EVENT_LOGIN_RES:
        	return new PushLoginRes();
        case EventType.EVENT_PING:
            return new APPing();
        case EventType.EVENT_PONG:
            return new APPong();
        case EventType.EVENT_PUSH_NOTIFICATION:
            return new PushNotification();
        case EventType.EVENT_FETCH_PUSH_MSG:
            return new FetchPushMsg();
        case EventType.EVENT_FETCH_PUSH_MSG_RES:
            return new FetchPushMsgRes();
        case EventType.EVENT_FETCH_PUSH_MSG_ACK:
            return new FetchPushMsgAck();
        case EventType.EVENT_REG_CARED_APP:
            return new RegCaredApp();
        case EventType.EVENT_REG_CARED_APP_RES:
            return new RegCaredAppRes();
        case EventType.EVENT_MSG_DIRECT:
            return new PushMsgDirect();
        case EventType.EVENT_UNREG_PUSH_APP:
            return new UnregPushApp();
        case EventType.EVENT_UNREG_PUSH_APP_RES:
            return new UnregPushAppRes();
        case EventType.EVENT_PUSH_MSG_STAT:
            return new PushMsgStat();
        case EventType.EVENT_PUSH_MSG_STAT_ACK:
            return new PushMsgStatAck();
        case EventType.EVENT_NATIVE_LOG:
            return new PushLog();
        case EventType.EVENT_UPLOAD_AP_PUSH_LOGIN_REQ_COUNT:
            return new PushEvtUploadAPPushLoginReqCount();
        case EventType.EVENT_PUSH_LOGIN_TIMEOUT_COUNT:
            return new PushEvtPushLoginTimeOutCount();
        case EventType.EVENT_CHANNEL_STATE:
            return new PushChannelState();
        case EventType.EVENT_FORCE_OUT:
            return new ForceOut();
        case EventType.EVENT_REG_PUSH_APP_RES_V2:
            return new PushEvtRegPushAppResV2();
        case EventType.EVENT_UNREG_PUSH_APP_RES_V2 :
            return new PushEvtUnRegPushAppResV2(); 
        case EventType.EVENT_CTL_INFO :
            return new PushEvtCtlInfo(); 
        case EventType.EVENT_SET_TAG_RES :
            return new PushEvtSetTagRes();
        case EventType.EVENT_DEL_TAG_RES :
            return new PushEvtDelTagRes();
        case EventType.EVENT_RELOGIN_FAILED:
            return new PushEvtReloginFailed();
        case EventType.EVENT_CONN_TO_AP:
            return new PushEvtConnToAp();
        case EventType.EVENT_UPLOAD_PUSH_STATE_RES:
            return new PushEvtUploadTypeStatesRes();
        case EventType.EVENT_PUSH_NEW_MSG_STAT_ACK:
            return new PushNewMsgStatAck();
        // Null here covers unknown codes and also defined codes without a case, such as 13, 19,
        // 23, 31, 35, 37, 53 and every code from 200 up, including 300 to 302.
        default:
            // return null for unknown message type
            return null;
        }
    }
}
