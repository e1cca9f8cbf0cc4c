/*
 * Puts a target service into the foreground with a minimal notification, using the process id as
 * the notification id. startForeground does this directly only below API 18.
 * AssistServiceConnection handles a bound ForegroundAssistService: it starts both services in the
 * foreground with one shared notification and id, then drops the assist service from the
 * foreground and unbinds it. A null notification skips the foreground calls, but the assist
 * cleanup still runs.
 */
package tv.athena.filetransfer.impl.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import tv.athena.filetransfer.impl.service.FileTransferProcess;
import tv.athena.filetransfer.impl.service.ForegroundAssistService;
import tv.athena.klog.api.KLog;

public final class ServiceForegroundHelper {
  private static final String TAG = "ServiceForegroundHelper";
  /**
   * The process id serves as the notification id, so every startForeground call in this process
   * shares one id.
   */
  private static final int PID = android.os.Process.myPid();

  private Service mTargetService;
  private AssistServiceConnection mConnection;

  public static final ServiceForegroundHelper.Companion Companion = new ServiceForegroundHelper.Companion((DefaultConstructorMarker) null);

  public ServiceForegroundHelper(Service targetService) {
    Intrinsics.checkParameterIsNotNull(targetService, "targetService");
    this.mTargetService = targetService;
  }

  /**
   * Returns null if building fails. build() is used from API 16, and getNotification() below that.
   */
  private final Notification generateNotification(int icon) {
    Notification notification = null;

    try {
      PendingIntent activityPendingIntent =
        PendingIntent.getActivity((Context) this.mTargetService, 0, new Intent((Context) this.mTargetService, FileTransferProcess.class), 134217728);
      Notification.Builder builder = new Notification.Builder((Context) this.mTargetService);
      notification =
        Build.VERSION.SDK_INT >= 16 ? builder.setSmallIcon(icon).setContentIntent(activityPendingIntent).build() :
          builder.setSmallIcon(icon).setContentIntent(activityPendingIntent).getNotification();
    } catch (Exception e) {
      // No notification could be built; callers handle null.
    }
    return notification;
  }

  public final void startForeground(Class<? extends ForegroundAssistService> foregroundClass) {
    Notification notification = this.generateNotification(0);
    // On API 18 and above, or when no notification could be built, this does nothing.
    if (Build.VERSION.SDK_INT < 18 && notification != null) {
      Service targetService = this.mTargetService;
      if (targetService != null) {
        targetService.startForeground(PID, this.generateNotification(0));
      }
    }
  }

  public final void stopForeground() {
    Service targetService = this.mTargetService;
    if (targetService != null) {
      // Passing true also removes the notification.
      targetService.stopForeground(true);
    }

  }

  private final class AssistServiceConnection implements ServiceConnection {
    public void onServiceConnected(ComponentName name, IBinder binder) {
      Intrinsics.checkParameterIsNotNull(name, "name");
      Intrinsics.checkParameterIsNotNull(binder, "binder");
      KLog.i("ServiceForegroundHelper", "onServiceConnected");
      // The cast requires the binder to be ForegroundAssistService's LocalBinder, which only holds
      // for a binding within the same process.
      ForegroundAssistService service = ((ForegroundAssistService.LocalBinder) binder).getService();
      Notification notification = ServiceForegroundHelper.this.generateNotification(10211211);
      if (notification != null) {
        service.startForeground(ServiceForegroundHelper.PID, notification);
        Service targetService = ServiceForegroundHelper.this.mTargetService;
        if (targetService != null) {
          targetService.startForeground(ServiceForegroundHelper.PID, notification);
        }
      }

      // Runs whether or not a notification was made, so the assist service always leaves the
      // foreground and is unbound here.
      service.stopForeground(true);
      Service targetService = ServiceForegroundHelper.this.mTargetService;
      if (targetService != null) {
        targetService.unbindService((ServiceConnection) ServiceForegroundHelper.this.mConnection);
      }

      // Cleared so the same connection is not unbound a second time.
      ServiceForegroundHelper.this.mConnection = (ServiceForegroundHelper.AssistServiceConnection) null;
    }

    public void onServiceDisconnected(ComponentName name) {
      Intrinsics.checkParameterIsNotNull(name, "name");
      KLog.d("ServiceForegroundHelper", "onServiceDisconnected");
    }
  }

  /**
   * Holds no members; the public constructor just delegates to the private one.
   */
  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
