/*
 * A vendor-specific OAID source. Callers check isSupported before requestOaid, which reports its
 * result through the callback.
 */
package com.dw.android.itna;

public interface OaidProvider {
    boolean isSupported();

    void requestOaid(OaidCallback callback);
}
