package com.yy.pushsvc.services.outline.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPushUnreadCallback extends IInterface {

  void callback(PushUnreadMsg msg) throws RemoteException;

  boolean isActivityFrontGround() throws RemoteException;

  abstract class Stub extends Binder implements IPushUnreadCallback {
    private static final String DESCRIPTOR = "com.yy.pushsvc.services.outline.aidl.IPushUnreadCallback";

    static final int TRANSACTION_callback = 1;

    static final int TRANSACTION_isActivityFrontGround = 2;

    /**
     * Construct the stub at attach it to the interface.
     */
    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an com.yy.pushsvc.services.outline.aidl.IPushUnreadCallback interface,
     * generating a proxy if needed.
     */
    public static IPushUnreadCallback asInterface(IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof IPushUnreadCallback))) {
        return ((IPushUnreadCallback) iin);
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
        case TRANSACTION_callback: {
          data.enforceInterface(DESCRIPTOR);
          com.yy.pushsvc.services.outline.aidl.PushUnreadMsg _arg0;
          if ((0 != data.readInt())) {
            _arg0 = com.yy.pushsvc.services.outline.aidl.PushUnreadMsg.CREATOR.createFromParcel(data);
          } else {
            _arg0 = null;
          }
          this.callback(_arg0);
          return true;
        }
        case TRANSACTION_isActivityFrontGround: {
          data.enforceInterface(DESCRIPTOR);
          boolean _result = this.isActivityFrontGround();
          reply.writeNoException();
          reply.writeInt(((_result) ? (1) : (0)));
          return true;
        }
        default: {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    private static class Proxy implements com.yy.pushsvc.services.outline.aidl.IPushUnreadCallback {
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
      public void callback(com.yy.pushsvc.services.outline.aidl.PushUnreadMsg msg)
          throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((msg != null)) {
            _data.writeInt(1);
            msg.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_callback, _data, null, FLAG_ONEWAY);
          if (!_status && com.yy.pushsvc.services.outline.aidl.IPushUnreadCallback.Stub.getDefaultImpl() != null) {
            IPushUnreadCallback.Stub.getDefaultImpl().callback(msg);
            return;
          }
        } finally {
          _data.recycle();
        }
      }

      @Override
      public boolean isActivityFrontGround() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_isActivityFrontGround, _data, _reply, 0);
          if (!_status && com.yy.pushsvc.services.outline.aidl.IPushUnreadCallback.Stub.getDefaultImpl() != null) {
            return IPushUnreadCallback.Stub.getDefaultImpl().isActivityFrontGround();
          }
          _reply.readException();
          boolean _result = (0 != _reply.readInt());
          return _result;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public static IPushUnreadCallback sDefaultImpl;
    }

    public static boolean setDefaultImpl(IPushUnreadCallback impl) {
      if (Proxy.sDefaultImpl == null && impl != null) {
        Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }

    public static IPushUnreadCallback getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }
  }

  class Default implements IPushUnreadCallback {
    public IBinder asBinder() {
      return null;
    }
    public void callback(PushUnreadMsg msg) throws RemoteException {
    }

    public boolean isActivityFrontGround() throws RemoteException {
      return false;
    }
  }
}
