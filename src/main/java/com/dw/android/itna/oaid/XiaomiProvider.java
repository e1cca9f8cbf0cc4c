/*
 * Reads the OAID on Xiaomi devices by reflection on a system class. The class is looked up both in
 * isSupported and again in each request, and everything runs synchronously on the caller's thread.
 */
package com.dw.android.itna.oaid;

import android.content.Context;

import com.dw.android.itna.OaidCallback;
import com.dw.android.itna.OaidProvider;

import java.lang.reflect.Method;

/**
 * Xiaomi and Black Shark: the system's IdProvider class, called by reflection.
 */
public class XiaomiProvider implements OaidProvider {
    private static final String ID_PROVIDER = "com.android.id.impl.IdProviderImpl";

    private final Context context;

    public XiaomiProvider(Context context) {
        this.context = context;
    }

    @Override
    public boolean isSupported() {
        try {
            Class.forName(ID_PROVIDER);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void requestOaid(OaidCallback callback) {
        try {
            Class<?> clazz = Class.forName(ID_PROVIDER);
            Method getOaid = clazz.getMethod("getOAID", Context.class);
            callback.onSuccess((String) getOaid.invoke(clazz.newInstance(), context));
        } catch (Throwable e) {
            // Errors are wrapped so that onError, which takes an Exception, still receives them; a
            // null returned by getOAID goes to onSuccess unchanged.
            callback.onError(e instanceof Exception ? (Exception) e : new Exception(e));
        }
    }
}
