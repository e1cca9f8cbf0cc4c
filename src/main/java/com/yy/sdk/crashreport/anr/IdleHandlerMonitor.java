/*
 * Reports main-queue idle handlers whose queueIdle call outlasts mIdleHandlerTime. The constructor
 * swaps the queue's private mIdleHandlers list for a CustomArrayList that wraps each handler added
 * afterwards in a CustomIdleHandler. Each wrapper stores its handler's toString in the static
 * mIdleHandler, posts a watchdog to a background HandlerThread, runs the real handler, then
 * cancels the watchdog. If the delay passes first, the watchdog gives the stored name to the
 * static listener while the app is in the foreground.
 */
package com.yy.sdk.crashreport.anr;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.MessageQueue;

import com.yy.sdk.crashreport.ActivityHistory;
import com.yy.sdk.crashreport.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class IdleHandlerMonitor {

    private static final int DEFAULT_IDLE_HANDLER_LAG = 2000;

    private HandlerThread idleHandlerLagHandlerThread;
    private Handler idleHandlerLagHandler;

    private static String mIdleHandler;
    private static IdleHandlerListener mIdleHandlerListener;

    private long mIdleHandlerTime = DEFAULT_IDLE_HANDLER_LAG;

    private AtomicBoolean mInit = new AtomicBoolean(false);

    IdleHandlerMonitor(long idleHandlerTime, IdleHandlerListener listener) {
        // Looper.getQueue exists only from API 23, so on older systems nothing is installed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (mInit.getAndSet(true)) {
            return;
        }
        idleHandlerLagHandlerThread = new HandlerThread("IdleHandlerLagThread");
        mIdleHandlerTime = idleHandlerTime;
        mIdleHandlerListener = listener;
        detectIdleHandler();
    }

    IdleHandlerMonitor(IdleHandlerListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (mInit.getAndSet(true)) {
            return;
        }
        idleHandlerLagHandlerThread = new HandlerThread("IdleHandlerLagThread");
        mIdleHandlerListener = listener;
        detectIdleHandler();
    }




    private void detectIdleHandler() {
        try {
            Class clazz = Class.forName("android.os.MessageQueue");
            Field field = null;
            Looper mainLooper = Looper.getMainLooper();
            MessageQueue queue = mainLooper.getQueue();
            field = clazz.getDeclaredField("mIdleHandlers");
            field.setAccessible(true);
            CustomArrayList<MessageQueue.IdleHandler> list = new CustomArrayList<MessageQueue.IdleHandler>();
            Object old = field.get(queue);
            if (old instanceof ArrayList) {
                // Handlers registered before the swap are kept as they are, without a wrapper.
                list.addAll((ArrayList) old);
            }
            // After this swap, handlers the framework adds or removes go through CustomArrayList.
            field.set(queue, list);
            // The watchdog thread starts only after a successful swap; if reflection fails, no
            // wrappers are ever created and idleHandlerLagHandler stays null.
            idleHandlerLagHandlerThread.start();
            idleHandlerLagHandler = new Handler(idleHandlerLagHandlerThread.getLooper());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler达到阀值后的回调接口
     */
    public interface IdleHandlerListener {
        public void onEvent(String proxyIdleHandler);
    }

    /**
     * IdleHandler执行超过阀值时，在前台则通知监听者
     */
    private static Runnable idleHanlderLagRunnable = () -> {
        if (ActivityHistory.INSTANCE.isForeground()) {
            if (mIdleHandlerListener != null) {
                mIdleHandlerListener.onEvent(mIdleHandler);
            }
        }
    };



    private class CustomArrayList<T> extends ArrayList{
        Map<MessageQueue.IdleHandler,CustomIdleHandler> map = new HashMap<>();
        @Override
        public boolean add(Object o) {
            // Each idle handler is stored as its wrapper and mapped from the original, so a later
            // remove by the original can find the wrapper; adding one handler twice keeps two
            // wrappers but maps only the newest.
            if(o instanceof MessageQueue.IdleHandler)
            {
                MessageQueue.IdleHandler idle = (MessageQueue.IdleHandler)o;
                CustomIdleHandler myIdleHandler = new CustomIdleHandler(idle);
                map.put(idle,myIdleHandler);
                return super.add(myIdleHandler);
            }
            else
                return super.add(o);
        }

        @Override
        public boolean remove(Object o) {
            // A wrapper arrives here when the queue drops a handler whose queueIdle returned
            // false, because the list holds wrappers; its map entry is cleared too.
            if (o instanceof CustomIdleHandler)
            {
                MessageQueue.IdleHandler idle = ((CustomIdleHandler) o).idleHandler;
                map.remove(idle);
            }
            else
            {
                // A remove by the original handler is translated to its wrapper; handlers kept
                // from before the swap have no entry and are removed as they are.
                CustomIdleHandler myIdleHandler = map.remove(o);
                if (myIdleHandler != null) {
                    return super.remove(myIdleHandler);
                }
            }
            return super.remove(o);
        }
    }

    private class CustomIdleHandler implements MessageQueue.IdleHandler {

        private MessageQueue.IdleHandler idleHandler;

       CustomIdleHandler(MessageQueue.IdleHandler handler) {
            this.idleHandler = handler;
        }

        @Override
        public boolean queueIdle() {
            try {
                mIdleHandler = idleHandler.toString();
            } catch (Throwable e) {
                Log.e("CrashReport","The idleHandle is null");
            }
            // Clearing first leaves one pending watchdog, which fires on the background thread
            // even while the real handler blocks. With the 2000 ms default, a handler taking 2500
            // ms is reported at about 2000 ms; one taking 1500 ms is not.
            idleHandlerLagHandler.removeCallbacks(idleHanlderLagRunnable);
            idleHandlerLagHandler.postDelayed(idleHanlderLagRunnable, mIdleHandlerTime);
            boolean isIdle = idleHandler.queueIdle();
            //在达到阀值之前执行完成，则取消回调
            idleHandlerLagHandler.removeCallbacks(idleHanlderLagRunnable);
            return isIdle;
        }
    }
}
