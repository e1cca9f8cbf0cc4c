/*
 * Defines the calls the app process makes on the push service over Binder, together with the Stub
 * and Proxy that carry them. Callers get an IPushSvc from Stub.asInterface. In the service's own
 * process that is the Stub itself; elsewhere it is a Proxy that writes the arguments into a Parcel
 * in a fixed order and sends them under a transaction code. The Stub's onTransact reads them back
 * in the same order and calls the implementing subclass. Proxy and onTransact must change
 * together, or arguments land in the wrong parameters.
 */
package com.yy.pushsvc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * The binder interface of PushService (written out by hand like an AIDL interface): what the app
 * process asks of the push service. impl.PushBinderSvcStub implements it in the service.
 */
public interface IPushSvc extends IInterface {
    void appRegister(int appKey, byte[] ticket) throws RemoteException;

    void appDeregister(int appKey) throws RemoteException;

    void appBind(int appID, String account, String appToken, int tokenType, byte[] ticket, boolean multi,
                 String appVer, byte[] thirdTokenForNonSys, String hdid) throws RemoteException;

    void appUnbind(int appID, String account, byte[] ticket, boolean multi) throws RemoteException;

    /**
     * The only call that returns a value; the token comes back in the reply parcel.
     */
    String getToken() throws RemoteException;

    void setTag(List<String> tags, byte[] ticket, String clientVer, boolean bAppend) throws RemoteException;

    void delTag(List<String> tags, byte[] ticket) throws RemoteException;

    void reportPushMsgStatInfosToPsr(String channel, long uMsgid, long uPushid, long uStat, String strExt) throws RemoteException;

    void updateActivityState(boolean isAppBackground) throws RemoteException;

    /**
     * Base for the service side: a subclass supplies the nine interface methods, and this class
     * turns incoming transactions into calls to them.
     */
    abstract class Stub extends Binder implements IPushSvc {
        /**
         * Interface token that every Proxy call writes and onTransact checks; asInterface also
         * uses it to find a local object.
         */
        private static final String DESCRIPTOR = "com.yy.pushsvc.IPushSvc";

        /**
         * The codes run in sequence from FIRST_CALL_TRANSACTION, and onTransact range-checks them
         * by their ends. A new call needs the next code after updateActivityState, a wider check
         * and its own case, because the switch sends any other in-range code to
         * updateActivityState.
         */
        static final int TRANSACTION_appRegister = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_appDeregister = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_appBind = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_appUnbind = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getToken = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setTag = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_delTag = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_reportPushMsgStatInfosToPsr = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_updateActivityState = IBinder.FIRST_CALL_TRANSACTION + 8;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it directly.
            attachInterface(this, DESCRIPTOR);
        }

        public static IPushSvc asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A caller in the same process gets the Stub object and skips parceling; any other
            // binder is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPushSvc) {
                return (IPushSvc) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION asks for the descriptor and carries no interface token, so it
            // is answered before enforceInterface.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's range go to Binder's own handling.
            if (code < TRANSACTION_appRegister || code > TRANSACTION_updateActivityState) {
                return super.onTransact(code, data, reply, flags);
            }
            // Checks that the caller wrote this interface's token first; a mismatch throws
            // SecurityException.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_appRegister:
                    appRegister(data.readInt(), data.createByteArray());
                    break;
                case TRANSACTION_appDeregister:
                    appDeregister(data.readInt());
                    break;
                case TRANSACTION_appBind:
                    // Reads in the exact order Proxy.appBind writes: appID, account, appToken,
                    // tokenType, ticket, multi as an int where non-zero means true, appVer,
                    // thirdTokenForNonSys, hdid.
                    appBind(data.readInt(), data.readString(), data.readString(), data.readInt(),
                            data.createByteArray(), data.readInt() != 0, data.readString(),
                            data.createByteArray(), data.readString());
                    break;
                case TRANSACTION_appUnbind:
                    appUnbind(data.readInt(), data.readString(), data.createByteArray(), data.readInt() != 0);
                    break;
                // writeNoException has to come before the token, because Proxy.call runs
                // readException on every reply before the caller reads the string.
                case TRANSACTION_getToken: {
                    String token = getToken();
                    reply.writeNoException();
                    reply.writeString(token);
                    return true;
                }
                case TRANSACTION_setTag:
                    setTag(data.createStringArrayList(), data.createByteArray(), data.readString(), data.readInt() != 0);
                    break;
                case TRANSACTION_delTag:
                    delTag(data.createStringArrayList(), data.createByteArray());
                    break;
                case TRANSACTION_reportPushMsgStatInfosToPsr:
                    reportPushMsgStatInfosToPsr(data.readString(), data.readLong(), data.readLong(), data.readLong(), data.readString());
                    break;
                // Only TRANSACTION_updateActivityState reaches this case, because the range check
                // above lets through only the nine codes.
                default:
                    updateActivityState(data.readInt() != 0);
                    break;
            }
            // The exception header that every Proxy call consumes with readException, even for
            // calls that return nothing.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IPushSvc {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Sends one transaction synchronously with flags 0, rethrows any exception the service
             * wrote into the reply, and returns the reply. data is always recycled; reply is
             * recycled here only on failure, so on success the caller owns it and must recycle it.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * Every request starts with the interface token that onTransact's enforceInterface
             * checks.
             */
            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void appRegister(int appKey, byte[] ticket) throws RemoteException {
                Parcel data = start();
                data.writeInt(appKey);
                data.writeByteArray(ticket);
                // The reply holds only the exception header, so it is recycled at once.
                call(TRANSACTION_appRegister, data).recycle();
            }

            @Override
            public void appDeregister(int appKey) throws RemoteException {
                Parcel data = start();
                data.writeInt(appKey);
                call(TRANSACTION_appDeregister, data).recycle();
            }

            @Override
            public void appBind(int appID, String account, String appToken, int tokenType, byte[] ticket, boolean multi,
                                String appVer, byte[] thirdTokenForNonSys, String hdid) throws RemoteException {
                Parcel data = start();
                data.writeInt(appID);
                data.writeString(account);
                data.writeString(appToken);
                data.writeInt(tokenType);
                data.writeByteArray(ticket);
                // Booleans travel as the ints 1 or 0, matching onTransact's readInt() != 0.
                data.writeInt(multi ? 1 : 0);
                data.writeString(appVer);
                data.writeByteArray(thirdTokenForNonSys);
                data.writeString(hdid);
                call(TRANSACTION_appBind, data).recycle();
            }

            @Override
            public void appUnbind(int appID, String account, byte[] ticket, boolean multi) throws RemoteException {
                Parcel data = start();
                data.writeInt(appID);
                data.writeString(account);
                data.writeByteArray(ticket);
                data.writeInt(multi ? 1 : 0);
                call(TRANSACTION_appUnbind, data).recycle();
            }

            @Override
            public String getToken() throws RemoteException {
                // The reply is recycled in finally, so it goes back to the pool even if readString
                // throws.
                Parcel reply = call(TRANSACTION_getToken, start());
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setTag(List<String> tags, byte[] ticket, String clientVer, boolean bAppend) throws RemoteException {
                Parcel data = start();
                // Tags travel as a string list, which onTransact reads back with
                // createStringArrayList.
                data.writeStringList(tags);
                data.writeByteArray(ticket);
                data.writeString(clientVer);
                data.writeInt(bAppend ? 1 : 0);
                call(TRANSACTION_setTag, data).recycle();
            }

            @Override
            public void delTag(List<String> tags, byte[] ticket) throws RemoteException {
                Parcel data = start();
                data.writeStringList(tags);
                data.writeByteArray(ticket);
                call(TRANSACTION_delTag, data).recycle();
            }

            @Override
            public void reportPushMsgStatInfosToPsr(String channel, long uMsgid, long uPushid, long uStat, String strExt) throws RemoteException {
                Parcel data = start();
                data.writeString(channel);
                data.writeLong(uMsgid);
                data.writeLong(uPushid);
                data.writeLong(uStat);
                data.writeString(strExt);
                call(TRANSACTION_reportPushMsgStatInfosToPsr, data).recycle();
            }

            @Override
            public void updateActivityState(boolean isAppBackground) throws RemoteException {
                Parcel data = start();
                data.writeInt(isAppBackground ? 1 : 0);
                call(TRANSACTION_updateActivityState, data).recycle();
            }
        }
    }
}
