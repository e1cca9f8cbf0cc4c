/*
 * Receives the outcome of an OAID request: either the identifier or the exception that stopped the
 * request.
 */
package com.dw.android.itna;

public interface OaidCallback {

    void onSuccess(String id);

    void onError(Exception e);
}
