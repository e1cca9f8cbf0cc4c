/*
 * Bindable Android service. Each onBind returns a new LocalBinder, through which a client in the
 * same process reaches this service object via getService.
 */
package tv.athena.filetransfer.impl.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import kotlin.jvm.internal.Intrinsics;

public final class ForegroundAssistService extends Service {
    public final class LocalBinder extends Binder {
        public LocalBinder() {
        }

        public final ForegroundAssistService getService() {
            return ForegroundAssistService.this;
        }
    }

    public IBinder onBind(Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        return new LocalBinder();
    }
}
