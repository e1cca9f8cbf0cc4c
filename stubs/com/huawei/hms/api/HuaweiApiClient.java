// Stand-in for Huawei HMS's API client.
package com.huawei.hms.api;

import android.content.Context;

/**
 * Stand-in for Huawei HMS's API client. connect() succeeds only where the HMS core app is
 * installed (HuaweiApiAvailability); otherwise the failure listener gets its code.
 */
public class HuaweiApiClient {

    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionSuspended(int reason);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context mContext;
    private final ConnectionCallbacks mCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private volatile boolean mConnected;

    private HuaweiApiClient(Builder builder) {
        mContext = builder.mContext;
        mCallbacks = builder.mCallbacks;
        mFailedListener = builder.mFailedListener;
    }

    public void connect() {
        int code = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(mContext);
        mConnected = code == 0;
        if (mConnected) {
            if (mCallbacks != null) {
                mCallbacks.onConnected();
            }
        } else if (mFailedListener != null) {
            mFailedListener.onConnectionFailed(new ConnectionResult(code));
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    public static class Builder {
        private final Context mContext;
        private ConnectionCallbacks mCallbacks;
        private OnConnectionFailedListener mFailedListener;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * addApi ignores the API it is given in this stub, while HMS's builder adds each API to
         * the client it builds.
         */
        public Builder addApi(Object api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListener = listener;
            return this;
        }

        public HuaweiApiClient build() {
            return new HuaweiApiClient(this);
        }
    }
}
