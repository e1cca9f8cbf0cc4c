/*
 * The fallback provider: it reports no support and answers each request at once, on the caller's
 * thread, with an UnsupportedOperationException through onError.
 */
package com.dw.android.itna.oaid;

import com.dw.android.itna.OaidCallback;
import com.dw.android.itna.OaidProvider;

/**
 * Devices with no known OAID service.
 */
public class DefaultProvider implements OaidProvider {

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public void requestOaid(OaidCallback callback) {
        callback.onError(new UnsupportedOperationException("no OAID service on this device"));
    }
}
