/*
 * Reads the OAID on Huawei devices through the shared bind, read and unbind flow, binding by
 * action within one package rather than by explicit component, then calling transaction code 1 of
 * the named interface.
 */
package com.dw.android.itna.oaid;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Huawei: the HMS Core open device identifier service.
 */
public class HuaweiProvider extends BinderOaidProvider {

    public HuaweiProvider(Context context) {
        super(context);
    }

    @Override
    Intent serviceIntent() {
        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
        intent.setPackage("com.huawei.hwid");
        return intent;
    }

    @Override
    String readOaid(IBinder service) throws RemoteException {
        return transactForString(service, "com.uodis.opendevice.aidl.OpenDeviceIdentifierService", 1);
    }
}
