/*
 * Binder interface for asking a remote OpenID service for an identifier string, given a package
 * name and a version key and value. Stub is the service side and turns transaction code 1 into a
 * getOpenId call. asInterface returns either the local implementation in the same process or a
 * Proxy that writes the same three strings into a cross-process transaction. Both sides must use
 * the same descriptor string and argument order, or enforceInterface fails or the reads misalign.
 */
package com.heytap.openid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOpenID extends IInterface{
    String getOpenId(String packageName, String versionKey, String versionValue) throws RemoteException;

    public abstract static class Stub extends Binder implements IOpenID{
        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object when client and
            // service share a process.
            this.attachInterface(this, "com.heytapoaid.openid.IOpenID");
        }

        public static IOpenID asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                // A binder in the same process returns this object directly, which skips
                // parceling; any other binder is wrapped in a Proxy.
                IInterface iInterface = binder.queryLocalInterface("com.heytapoaid.openid.IOpenID");
                return (IOpenID)(iInterface != null && iInterface instanceof IOpenID ? (IOpenID)iInterface : new Proxy(binder));
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                // This code matches IBinder.INTERFACE_TRANSACTION, which is answered with the
                // descriptor string.
                if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    reply.writeString("com.heytapoaid.openid.IOpenID");
                    return true;
                }
            } else {
                // enforceInterface checks that the caller wrote the same descriptor token first.
                // The three strings must then be read in the order the Proxy wrote them.
                data.enforceInterface("com.heytapoaid.openid.IOpenID");
                String packageName = data.readString();
                String versionKey = data.readString();
                String versionValue = data.readString();
                String openid = this.getOpenId(packageName, versionKey, versionValue);
                // writeNoException comes before the result, so the Proxy's readException sees
                // success and then reads the string.
                reply.writeNoException();
                reply.writeString(openid);
                return true;
            }
        }

        private static class Proxy implements IOpenID {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getOpenId(String packageName, String versionKey, String versionValue) throws RemoteException {
                // Both pooled parcels are recycled in the finally block, even when transact or
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken("com.heytapoaid.openid.IOpenID");
                    data.writeString(packageName);
                    data.writeString(versionKey);
                    data.writeString(versionValue);
                    // Flags 0 make this a blocking two-way call. readException rethrows any
                    // exception the remote side wrote into the reply.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }
    }
}
