/*
 * Declares the source-0 login message types and their wire layouts. Every message extends
 * BaseMessage, whose unmarshall reads two strings, label then detail, after the Packet base. Each
 * subclass calls it first and then pops its own fields in order, so the body must carry those
 * fields in exactly that order. Constructors set the type code that getType reports, and
 * toResultCode maps a type code to a result code.
 */
package com.yy.udbauth.protocol;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.yy.udbauth.core.base.Packet;

public class UdbMessages {

    public static final int MESSAGE_TYPE_HEARTBEART_RESP = 5001;
    public static final int MESSAGE_TYPE_CHALLENGE = 5002;
    public static final int MESSAGE_TYPE_MAP_SHORT_RESP = 5003;
    public static final int MESSAGE_TYPE_MAP_LONG_RESP = 5004;
    public static final int MESSAGE_TYPE_REGISTER_RESULT = 5005;
    public static final int MESSAGE_TYPE_VERIFY_RESULT = 5006;

    /**
     * Types 5002 to 5006 map to 200002 to 200006; for example, 5005 becomes 200005. The heartbeat
     * type 5001 and any unknown code map to 0.
     */
    public static int toResultCode(int type) {
        switch (type) {
            case MESSAGE_TYPE_CHALLENGE:
                return 200002;
            case MESSAGE_TYPE_MAP_SHORT_RESP:
                return 200003;
            case MESSAGE_TYPE_MAP_LONG_RESP:
                return 200004;
            case MESSAGE_TYPE_REGISTER_RESULT:
                return 200005;
            case MESSAGE_TYPE_VERIFY_RESULT:
                return 200006;
        }
        return 0;
    }

    public static class ChallengeMessage extends BaseMessage {
        public int status;
        public byte[] token;
        public int flags;

        public ChallengeMessage() {
            type = MESSAGE_TYPE_CHALLENGE;
        }

        @Override
        public void unmarshall(byte[] body) {
            super.unmarshall(body);
            // After label and detail, the body holds an int status, a blob token and an int flags,
            // read in that order.
            status = popInt();
            token = popBlob();
            flags = popInt();
        }
    }

    public static class VerifyResultMessage extends BaseMessage {
        public byte[] payload;
        public int resultCode;

        public VerifyResultMessage() {
            type = MESSAGE_TYPE_VERIFY_RESULT;
        }

        @Override
        public void unmarshall(byte[] body) {
            super.unmarshall(body);
            // The payload bytes come before the result code, and both must be read in this order
            // to line up with the body.
            payload = popBytes();
            resultCode = popInt();
        }
    }

    public static class RegisterResultMessage extends BaseMessage {
        public byte[] payload;
        public int resultCode;

        public RegisterResultMessage() {
            type = MESSAGE_TYPE_REGISTER_RESULT;
        }

        @Override
        public void unmarshall(byte[] body) {
            super.unmarshall(body);
            payload = popBytes();
            resultCode = popInt();
        }
    }

    public static class HeartbeatResponse extends BaseMessage {

        public HeartbeatResponse() {
            type = MESSAGE_TYPE_HEARTBEART_RESP;
        }

        /**
         * A heartbeat carries only label and detail; no fields follow them.
         */
        @Override
        public void unmarshall(byte[] body) {
            super.unmarshall(body);
        }
    }

    public static class MapPayload {
        public SparseIntArray intMap;
        public SparseArray<byte[]> blobMap;
    }

    public static class MapResponse extends BaseMessage {
        public MapPayload payload;

        public MapResponse() {
            type = MESSAGE_TYPE_MAP_SHORT_RESP;
        }

        /**
         * Layout after label and detail: an int count, then that many pairs of int key and int
         * value, then a second count, then that many pairs of int key and byte payload. For
         * example, 2, (1,10), (2,20), 1, (7, bytes) gives intMap {1:10, 2:20} and blobMap
         * {7:bytes}. A repeated key keeps its last value, a null payload leaves its key out of
         * blobMap, and a count of 0 gives an empty map.
         */
        @Override
        public void unmarshall(byte[] body) {
            super.unmarshall(body);
            payload = new MapPayload();

            int size = popInt();
            payload.intMap = new SparseIntArray();
            for (int i = 0; i < size; i++) {
                int k = popInt();
                int v = popInt();
                payload.intMap.put(k, v);
            }

            size = popInt();
            payload.blobMap = new SparseArray<byte[]>();
            for (int i = 0; i < size; i++) {
                int k = popInt();
                byte[] v = popBytes();
                if (v != null) {
                    payload.blobMap.put(k, v);
                }
            }
        }
    }

    public static class MapExtResponse extends BaseMessage {
        public MapPayload payload;

        public MapExtResponse() {
            type = MESSAGE_TYPE_MAP_LONG_RESP;
        }

        /**
         * Parsed exactly like MapResponse; only the type code differs, 5004 instead of 5003.
         */
        @Override
        public void unmarshall(byte[] body) {
            super.unmarshall(body);
            payload = new MapPayload();

            int size = popInt();
            payload.intMap = new SparseIntArray();
            for (int i = 0; i < size; i++) {
                int k = popInt();
                int v = popInt();
                payload.intMap.put(k, v);
            }

            size = popInt();
            payload.blobMap = new SparseArray<byte[]>();
            for (int i = 0; i < size; i++) {
                int k = popInt();
                byte[] v = popBytes();
                if (v != null) {
                    payload.blobMap.put(k, v);
                }
            }
        }
    }

    public static class BaseMessage extends Packet {
        public String label;
        public String detail;
        /**
         * Set by each subclass constructor; a bare BaseMessage keeps 0.
         */
        int type;

        public BaseMessage() {
        }

        @Override
        public void unmarshall(byte[] body) {
            super.unmarshall(body);
            label = popString();
            detail = popString();
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public int getSource() {
            // Source 0 matches the only source LoginImpl.onPacket forwards.
            return 0;
        }
    }
}
