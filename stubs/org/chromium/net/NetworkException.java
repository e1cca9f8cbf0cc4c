/*
 * Stand-in for Cronet's NetworkException (the fork's Cronet is not in the tree or on a registry):
 * a failed request with Cronet's error code.
 */
package org.chromium.net;

public class NetworkException extends CronetException {
    public static final int ERROR_HOSTNAME_NOT_RESOLVED = 1;
    public static final int ERROR_INTERNET_DISCONNECTED = 2;
    public static final int ERROR_NETWORK_CHANGED = 3;
    public static final int ERROR_TIMED_OUT = 4;
    public static final int ERROR_CONNECTION_CLOSED = 5;
    public static final int ERROR_CONNECTION_TIMED_OUT = 6;
    public static final int ERROR_CONNECTION_REFUSED = 7;
    public static final int ERROR_CONNECTION_RESET = 8;
    public static final int ERROR_ADDRESS_UNREACHABLE = 9;
    public static final int ERROR_QUIC_PROTOCOL_FAILED = 10;
    public static final int ERROR_OTHER = 11;

    private final int mErrorCode;

    public NetworkException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
