package com.yy.pushsvc.services.outline.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPushSvcInterface extends IInterface {
  void setDispacthUnreadMsg(IPushUnreadCallback callback) throws RemoteException;

  abstract class Stub extends Binder implements IPushSvcInterface {
    private static final String DESCRIPTOR = "com.yy.pushsvc.services.outline.aidl.IPushSvcInterface";

    static final int TRANSACTION_setDispacthUnreadMsg = 1;

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    public static IPushSvcInterface asInterface(IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof IPushSvcInterface))) {
        return ((IPushSvcInterface) iin);
      }
      return new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_setDispacthUnreadMsg: {
          data.enforceInterface(DESCRIPTOR);
          IPushUnreadCallback callback = IPushUnreadCallback.Stub.asInterface(data.readStrongBinder());
          this.setDispacthUnreadMsg(callback);
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements com.yy.pushsvc.services.outline.aidl.IPushSvcInterface {
      private IBinder mRemote;

      Proxy(IBinder remote) {
        mRemote = remote;
      }

      @Override
      public IBinder asBinder() {
        return mRemote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      @Override
      public void setDispacthUnreadMsg(IPushUnreadCallback callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setDispacthUnreadMsg, _data, null, FLAG_ONEWAY);
          if (!_status && IPushSvcInterface.Stub.getDefaultImpl() != null) {
            IPushSvcInterface.Stub.getDefaultImpl().setDispacthUnreadMsg(callback);
            return;
          }
        } finally {
          _data.recycle();
        }
      }

      public static IPushSvcInterface sDefaultImpl;
    }

    public static boolean setDefaultImpl(IPushSvcInterface impl) {
      if (Proxy.sDefaultImpl == null && impl != null) {
        Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }

    public static IPushSvcInterface getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }
  }

  class Default implements IPushSvcInterface {
    public IBinder asBinder() {
      return null;
    }

    public void setDispacthUnreadMsg(IPushUnreadCallback callback) throws RemoteException {
    }

  }
}
