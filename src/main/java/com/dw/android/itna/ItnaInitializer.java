/*
 * Starts sensor collection and asks the vendor-specific OAID provider for the device identifier
 * when the native x3 call with an empty string returns 0. The identifier from the asynchronous
 * callback is handed back to native code through x3.
 */
package com.dw.android.itna;

import android.content.Context;
import android.util.Log;

/**
 * 初始化的时候开启传感器
 * */
public class ItnaInitializer {

    public static void initialize(Context context) {
        SensorCollector.getInstance().start(context);
        if (DwItna.x3("") == 0) {
            OaidFetcher.fetchOaid(context);
        }
    }

    public static class OaidFetcher {

        private static void fetchOaid(Context context) {
            OaidProvider provider = ItnaProviderFactory.createProvider(context);
            // Unsupported devices stop here, and x3 never receives an identifier.
            if (!provider.isSupported()) {
                return;
            }
            provider.requestOaid(new OaidCallback() {
                @Override
                public void onSuccess(String id) {
                    // A null identifier is passed on as an empty string.
                    DwItna.x3(id == null ? "" : id);
                }

                @Override
                public void onError(Exception exception) {
                    Log.e("OAID", "onOAIDGetError====>" + exception);
                }
            });
        }
    }
}
