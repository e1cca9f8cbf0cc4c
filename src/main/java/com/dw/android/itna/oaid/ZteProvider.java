/*
 * Reads the OAID on ZTE, Freeme and SSUI devices through the shared bind flow, after first
 * starting a companion service of the same package. Both intents carry the caller's package name
 * as an extra, and transaction code 3 of the named interface is the read.
 */
package com.dw.android.itna.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * ZTE, Freeme and SSUI: the MSA id service, told the caller's package before it is bound.
 */
public class ZteProvider extends BinderOaidProvider {
    private static final String PACKAGE = "com.mdid.msa";
    private static final String EXTRA_PACKAGE_NAME = "com.bun.msa.param.pkgname";

    public ZteProvider(Context context) {
        super(context);
    }

    @Override
    Intent serviceIntent() {
        Intent intent = new Intent("com.bun.msa.action.bindto.service");
        intent.setComponent(new ComponentName(PACKAGE, "com.mdid.msa.service.MsaIdService"));
        // isSupported also builds this Intent, so the extra is present there too, although intent
        // resolution does not match on extras.
        intent.putExtra(EXTRA_PACKAGE_NAME, context.getPackageName());
        return intent;
    }

    @Override
    public void requestOaid(com.dw.android.itna.OaidCallback callback) {
        try {
            Intent start = new Intent("com.bun.msa.action.start.service");
            start.setComponent(new ComponentName(PACKAGE, "com.mdid.msa.service.MsaKlService"));
            start.putExtra(EXTRA_PACKAGE_NAME, context.getPackageName());
            // The start comes before super.requestOaid binds; if starting throws, onError is
            // called and no bind is tried.
            context.startService(start);
        } catch (Exception e) {
            callback.onError(e);
            return;
        }
        // Only an exception from startService ends the request early; a start that returns null
        // still goes on to the bind.
        super.requestOaid(callback);
    }

    @Override
    String readOaid(IBinder service) throws RemoteException {
        return transactForString(service, "com.bun.lib.MsaIdInterface", 3);
    }
}
