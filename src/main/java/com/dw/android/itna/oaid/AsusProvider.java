/*
 * Reads the OAID on Asus devices by binding an explicitly named supplementary-id service and
 * making one Binder call on it, using transaction code 3 of the named interface, through the bind,
 * worker-thread and unbind flow it inherits from BinderOaidProvider.
 */
package com.dw.android.itna.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Asus: the supplementary device id service.
 */
public class AsusProvider extends BinderOaidProvider {

    public AsusProvider(Context context) {
        super(context);
    }

    @Override
    Intent serviceIntent() {
        Intent intent = new Intent("com.asus.msa.action.ACCESS_DID");
        intent.setComponent(new ComponentName("com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.SupplementaryDIDService"));
        return intent;
    }

    @Override
    String readOaid(IBinder service) throws RemoteException {
        return transactForString(service, "com.asus.msa.SupplementaryDID.IDidAidlInterface", 3);
    }
}
