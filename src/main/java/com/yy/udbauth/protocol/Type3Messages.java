/*
 * Defines the source-3 message family. Type3Base reports source 3 and its type, and Type3Response
 * reads one int after the base fields. toResultCode maps type 3 to 30003 and any other type to 0.
 */
package com.yy.udbauth.protocol;

import com.yy.udbauth.core.base.Packet;

public class Type3Messages {
    public static int toResultCode(int type) {
        switch (type) {
            case 3:
                return 30003;
        }
        return 0;
    }

    public static class Type3Base extends Packet {

        int type;

        public Type3Base() {
        }

        @Override
        public void unmarshall(byte[] body) {
            super.unmarshall(body);
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public int getSource() {
            return 3;
        }
    }

    public static class Type3Response extends Type3Base {
        public int value;

        public Type3Response() {
            type = 3;
        }

        /**
         * Only this method fills value. Calling unmarshall alone runs just the base parsing and
         * leaves value at 0.
         */
        public void parseBody(byte[] body) {
            super.unmarshall(body);
            value = popInt();
        }
    }

}
