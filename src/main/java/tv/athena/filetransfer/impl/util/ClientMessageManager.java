/*
 * Client side of a Messenger link to the FileTransferProcess service. bindService starts the
 * binding, and the connection callback stores the service's Messenger. sendMessageToService waits
 * for that Messenger, then sends each request with replyTo set to a client Messenger whose handler
 * runs on the main thread. Replies are matched to callbacks in a shared static map keyed by URL,
 * and the status code in the reply picks which callback method runs. If the service disconnects,
 * every pending callback fails with a timeout and the client binds again.
 */
package tv.athena.filetransfer.impl.util;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.ConcurrentHashMap;

import tv.athena.filetransfer.api.ErrorCode;
import tv.athena.filetransfer.api.IFileTransferCallback;
import tv.athena.filetransfer.impl.constants.MessageDef;
import tv.athena.filetransfer.impl.service.FileTransferProcess;
import tv.athena.klog.api.KLog;
import tv.athena.util.RuntimeInfo;

public final class ClientMessageManager {
  private static String TAG = "ClientMessageManager";
  /**
   * Replies from the service arrive here because send sets this as replyTo, so all callback
   * methods run on the main looper.
   */
  private static Messenger mClientMessenger = new Messenger(new ClientHandler());
  /**
   * Stays null until onServiceConnected runs, and goes back to null on disconnect;
   * sendMessageToService keeps polling while it is null.
   */
  private static Messenger mServiceMessenger;
  /**
   * Lowered by one for each heartbeat reply and reset to 0 by rebind.
   */
  private static int heartCount;
  /**
   * Lets unbindService unbind only after bindService has set this, so a repeated unbind is
   * skipped.
   */
  private static boolean running;
  /**
   * Terminal replies (cancel, create failure, transfer failure, completion) remove the URL's
   * entry, while pause and progress replies leave it in place.
   */
  private static ConcurrentHashMap<String, IFileTransferCallback> callbacks = new ConcurrentHashMap<>();
  public static final ClientMessageManager INSTANCE = new ClientMessageManager();

  private ClientMessageManager() {
  }

  @SuppressLint("HandlerLeak")
  private static final class ClientHandler extends Handler {
    @Override public void handleMessage(Message message) {
      if (message != null) {
        ClientMessageManager.INSTANCE.dispatchClientMessage(message);
      }
    }

    public ClientHandler() {
      super(Looper.getMainLooper());
    }
  }

  private final void dispatchClientMessage(Message message) {
    Bundle bundle = message.getData();
    if (bundle != null) {
      String url = bundle.getString("bundle_respond1");
      // ConcurrentHashMap rejects null keys, so a reply with no URL is looked up under "" and does
      // not throw.
      if (url == null) {
        url = "";
      }
      // getInt returns 0 when the key is absent, so such a reply matches none of the literal codes
      // below.
      int errorCode = bundle.getInt("bundle_respond3");
      IFileTransferCallback callBack = callbacks.get(url);

      // The same "bundle_respond_msg" key is read as a boolean, String or int depending on the
      // code, so each branch must match what the service puts there.
      if (errorCode == 1003) {
        if (bundle.getBoolean("bundle_respond_msg") && callBack != null) {
          callBack.onPaused();
        }
      } else if (errorCode == 1004) {
        if (bundle.getBoolean("bundle_respond_msg")) {
          callbacks.remove(url);
          if (callBack != null) {
            callBack.onCanceled();
          }
        }
      } else if (errorCode == 1001) {
        // For 1001 the flag means the task was created; only false drops the entry and reports
        // CREATE_TASK_FAIL.
        if (!bundle.getBoolean("bundle_respond_msg")) {
          callbacks.remove(url);
          if (callBack != null) {
            callBack.onFailure(ErrorCode.INSTANCE.getCREATE_TASK_FAIL(), "传输任务创建失败！");
          }
        }
      } else if (errorCode == 1007) {
        callbacks.remove(url);
        if (callBack != null) {
          int transferFail = ErrorCode.INSTANCE.getTRANSFER_FAIL();
          String string = bundle.getString("bundle_respond_msg");
          callBack.onFailure(transferFail, string == null ? "文件传输失败！" : string);
        }
      } else if (errorCode == 1006) {
        callbacks.remove(url);
        if (callBack != null) {
          String string = bundle.getString("bundle_respond_msg");
          callBack.onComplete(string == null ? "" : string);
        }
      } else if (errorCode == 1005) {
        // Progress keeps the callback registered for further updates.
        if (callBack != null) {
          callBack.onProgressChange(bundle.getInt("bundle_respond_msg"));
        }
      } else if (errorCode == MessageDef.INSTANCE.getHEART()) {
        --heartCount;
      }
    }
  }

  /**
   * Unbinds first, then fails every pending transfer with TIMEOUT, empties the map, binds again
   * and resets the heartbeat count.
   */
  public final void rebind() {
    unbindService();
    for (String key : callbacks.keySet()) {
      IFileTransferCallback callBack = callbacks.get(key);
      if (callBack != null) {
        callBack.onFailure(ErrorCode.INSTANCE.getTIMEOUT(), "filetransfer timeout exception!!!");
      }
    }
    callbacks.clear();
    bindService();
    heartCount = 0;
  }

  public final void sendMessageToService(Bundle bundle, int what) {
    Intrinsics.checkParameterIsNotNull(bundle, "bundle");
    if (mServiceMessenger == null) {
      // Service not connected yet; retry shortly.
      (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
        // Each retry calls this same method again, so it polls every 50 ms with no limit on
        // attempts until the service Messenger exists.
        public final void run() {
          ClientMessageManager.INSTANCE.sendMessageToService(bundle, what);
        }
      }, 50L);
    } else {
      send(bundle, what);
    }
  }

  /**
   * Unlike addIFileTransferCallback, this replaces any callback already stored for the URL.
   */
  public final void addContinueCallback(String url, IFileTransferCallback callBack) {
    Intrinsics.checkParameterIsNotNull(url, "url");
    Intrinsics.checkParameterIsNotNull(callBack, "callBack");
    callbacks.put(url, callBack);
  }

  /**
   * Returns false and keeps the existing callback when the URL is already registered; true means
   * this callback was stored.
   */
  public final boolean addIFileTransferCallback(String url, IFileTransferCallback callBack) {
    Intrinsics.checkParameterIsNotNull(url, "url");
    Intrinsics.checkParameterIsNotNull(callBack, "callBack");
    boolean hasPut = false;
    if (callbacks.get(url) == null) {
      callbacks.put(url, callBack);
      hasPut = true;
    }

    return hasPut;
  }

  private final void send(Bundle bundle, int what) {
    KLog.v(TAG, "send msg to service");
    Message msg = Message.obtain();
    Intrinsics.checkExpressionValueIsNotNull(msg, "msg");
    msg.setData(bundle);
    msg.what = what;
    msg.replyTo = mClientMessenger;

    try {
      // A local copy is used because a disconnect can null the field at any time; a
      // RemoteException is logged and the message is dropped.
      Messenger serviceMessenger = mServiceMessenger;
      if (serviceMessenger != null) {
        serviceMessenger.send(msg);
      }
    } catch (RemoteException e) {
      KLog.e(TAG, "send error", e);
    }

  }

  public final void bindService() {
    Intent intent = new Intent(RuntimeInfo.getSAppContext(), FileTransferProcess.class);
    intent.setAction("tv.athena.filetransfer.impl.service.FileTransferProcess");
    intent.addCategory("android.intent.category.DEFAULT");
    Context context = RuntimeInfo.getSAppContext();
    if (context != null) {
      // Flag 1 is Context.BIND_AUTO_CREATE, so binding creates the service if it is not running.
      context.bindService(intent, clientServiceConnection, 1);
    }
    // Set even when no context was available, so a later unbindService will still try to unbind.
    running = true;
  }

  public final void unbindService() {
    if (running) {
      Context context = RuntimeInfo.getSAppContext();
      if (context != null) {
        context.unbindService(clientServiceConnection);
      }
      running = false;
    }
  }

  private static final ServiceConnection clientServiceConnection = new ServiceConnection() {
    public void onServiceConnected(ComponentName name, IBinder service) {
      Intrinsics.checkParameterIsNotNull(name, "name");
      Intrinsics.checkParameterIsNotNull(service, "service");
      KLog.i(TAG, name.getClassName());
      // Once this is set, queued sendMessageToService retries go through send.
      mServiceMessenger = new Messenger(service);
    }

    public void onServiceDisconnected(ComponentName name) {
      Intrinsics.checkParameterIsNotNull(name, "name");
      mServiceMessenger = (Messenger) null;
      // rebind's unbindService runs here while running is still true.
      ClientMessageManager.INSTANCE.rebind();
    }
  };
}
