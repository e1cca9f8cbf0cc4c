/*
 * Gives the vendor providers that talk to a bound service one shared flow. Subclasses supply the
 * Intent and the read, and requestOaid binds, reads on a new thread, unbinds and reports the
 * result to the callback. isSupported asks the package manager whether the Intent resolves to a
 * service. transactForString is the raw Binder call most subclasses use as their read. A bind that
 * succeeds but never connects calls no callback at all.
 */
package com.dw.android.itna.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.dw.android.itna.OaidCallback;
import com.dw.android.itna.OaidProvider;

/**
 * A vendor OAID service reached by binding: binds the service, reads the id on a worker thread,
 * unbinds and hands the id to the callback.
 */
abstract class BinderOaidProvider implements OaidProvider {
    protected final Context context;

    BinderOaidProvider(Context context) {
        // Keeps the application context when there is one, so binding and unbinding use one
        // long-lived context rather than the caller's; the plain context is the fallback when
        // getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The Intent that binds the vendor's service.
     */
    abstract Intent serviceIntent();

    /**
     * Reads the OAID from the bound service.
     */
    abstract String readOaid(IBinder service) throws RemoteException;

    @Override
    public boolean isSupported() {
        // Only resolution is checked; a service that resolves can still refuse the bind or fail
        // the read.
        return context.getPackageManager().resolveService(serviceIntent(), 0) != null;
    }

    @Override
    public void requestOaid(final OaidCallback callback) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, final IBinder service) {
                final ServiceConnection self = this;
                // The read runs off the main thread, where onServiceConnected is delivered,
                // because the Binder call blocks until the service answers.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callback.onSuccess(readOaid(service));
                        } catch (Exception e) {
                            callback.onError(e);
                        } finally {
                            try {
                                // Unbinds after every outcome of the read. self stands for the
                                // anonymous connection, because inside the Runnable this is the
                                // Runnable.
                                context.unbindService(self);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }, "itna-oaid").start();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        try {
            // A false return still gets an unbind, since the platform may keep the connection
            // registered; any error from that unbind is ignored before onError reports the failed
            // bind.
            if (!context.bindService(serviceIntent(), connection, Context.BIND_AUTO_CREATE)) {
                try {
                    context.unbindService(connection);
                } catch (Exception ignored) {
                }
                callback.onError(new IllegalStateException("OAID service not bound: " + serviceIntent()));
            }
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * One call of an AIDL method that takes no argument and returns a String.
     */
    static String transactForString(IBinder binder, String descriptor, int code) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            // Flags 0 makes a two-way call that waits for the reply; readException rethrows any
            // exception the service wrote, before the String is read.
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            // Both parcels go back to the pool even when the call or the reads throw.
            reply.recycle();
            data.recycle();
        }
    }
}
