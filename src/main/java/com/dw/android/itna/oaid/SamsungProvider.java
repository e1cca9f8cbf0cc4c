/*
 * Reads the OAID on Samsung devices through the shared bind flow. It binds an explicit component
 * with no action and makes a single call of transaction code 1 on the named interface.
 */
package com.dw.android.itna.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Samsung: the device id service.
 */
public class SamsungProvider extends BinderOaidProvider {

    public SamsungProvider(Context context) {
        super(context);
    }

    @Override
    Intent serviceIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService"));
        return intent;
    }

    @Override
    String readOaid(IBinder service) throws RemoteException {
        return transactForString(service, "com.samsung.android.deviceidservice.IDeviceIdService", 1);
    }
}
