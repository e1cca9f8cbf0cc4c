/*
 * Binder interface for reading an identifier string and a tracking-limited flag from another
 * process. Stub.asInterface gives callers either a local implementation or a Proxy that marshals
 * each call into a Parcel transaction. onTransact decodes those same transactions on the serving
 * side, so the codes and layouts in Proxy and onTransact must match.
 */
package com.renvaza.identifier;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OpenDeviceIdentifierService extends IInterface {
    String getOaid() throws RemoteException;

    boolean isTrackingLimited() throws RemoteException;

    abstract class Stub extends Binder implements OpenDeviceIdentifierService {
        /**
         * A null binder gives null; an object in the same process that answers to the descriptor
         * is returned directly, and anything else is wrapped in a Proxy.
         */
        public static OpenDeviceIdentifierService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.uodisoaid.opendevice.aidl.OpenDeviceIdentifierService");
            if ((iInterface != null) && (iInterface instanceof OpenDeviceIdentifierService)) {
                return (OpenDeviceIdentifierService) iInterface;
            }
            return new Proxy(iBinder);
        }

        private static class Proxy implements OpenDeviceIdentifierService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            /**
             * Sends transaction code 1 with the descriptor token; readException rethrows any
             * exception written by the remote side, and the finally block recycles both parcels
             * even when transact or the read throws.
             */
            public String getOaid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String res;
                try {
                    data.writeInterfaceToken("com.uodisoaid.opendevice.aidl.OpenDeviceIdentifierService");
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    res = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public boolean isTrackingLimited() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res;
                try {
                    data.writeInterfaceToken("com.uodisoaid.opendevice.aidl.OpenDeviceIdentifierService");
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                    // The remote side writes the flag as int 1 or 0, so any nonzero value reads as
                    // true.
                    res = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

        }

        /**
         * Codes 1 and 2 check the caller's descriptor before calling the implementation, and their
         * reply layouts match what Proxy reads; unknown codes fall through to the Binder default.
         */
        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel reply, int i1) throws RemoteException {
            switch (i) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.uodisoaid.opendevice.aidl.OpenDeviceIdentifierService");
                    return true;
                case 1:
                    parcel.enforceInterface("com.uodisoaid.opendevice.aidl.OpenDeviceIdentifierService");
                    String oaid = getOaid();
                    reply.writeNoException();
                    reply.writeString(oaid);
                    return true;
                case 2:
                    parcel.enforceInterface("com.uodisoaid.opendevice.aidl.OpenDeviceIdentifierService");
                    boolean isTrackingLimited = this.isTrackingLimited();
                    reply.writeNoException();
                    reply.writeInt(isTrackingLimited ? 1 : 0);
                    return true;
            }
            return super.onTransact(i, parcel, reply, i1);
        }

    }
}
