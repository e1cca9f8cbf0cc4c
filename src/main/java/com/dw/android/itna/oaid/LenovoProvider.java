/*
 * Reads the OAID on Lenovo and Motorola devices through the shared bind flow, with transaction
 * code 1 of the named interface as the read.
 */
package com.dw.android.itna.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Lenovo and Motorola: the ZUI device id service.
 */
public class LenovoProvider extends BinderOaidProvider {

    public LenovoProvider(Context context) {
        super(context);
    }

    @Override
    Intent serviceIntent() {
        // No action is set; the explicit component alone picks the service, so isSupported is true
        // only when that component is installed.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService"));
        return intent;
    }

    @Override
    String readOaid(IBinder service) throws RemoteException {
        return transactForString(service, "com.zui.deviceidservice.IDeviceidInterface", 1);
    }
}
