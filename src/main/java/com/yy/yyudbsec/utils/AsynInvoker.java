/*
 * Runs a named public method on a background thread through reflection and delivers its return
 * value to a named callback method on the thread of a Handler. A constructor records the source,
 * either a class or a weakly held object, and optionally a weakly held callback object. setHandler
 * must be called before invoke for any callback to be posted. The worker stores the result in
 * mResluts and posts mRunnable. The runnable finds the callback by name and result type, invokes
 * it, then clears the field. Reflection failures are logged and, when a handler is set, still post
 * the runnable with a null result.
 */
package com.yy.yyudbsec.utils;

import android.os.Handler;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AsynInvoker<T,I> {

    //发起异步的对象，采用弱引用保存
    private WeakReference<Object> mSrcObj = null;
    /**
     * Looked up with getMethod, so it must name a public method, declared or inherited.
     */
    private String    mSrcMethod = null;

    //有可能是静态类，不需要类实例调用
    private Class<?>  mSrcClass = null;

    /**
     * Held weakly, so if the callback object is collected the result is dropped silently.
     */
    private WeakReference<Object> mCbObj = null;
    private String    mCbMethod = null;

    //异步任务参数
    private I mParam;

    //异步任务返回值，通过反射传递给回调方法
    private T         mResluts;

    /**
     * Decides which thread the callback runs on; while it is null, results are computed but never
     * delivered.
     */
    private Handler mHandler = null;

    /**
     * Runs on the handler's thread. It does nothing when no callback was configured or its object
     * is gone, and it clears the result afterwards so the invoker no longer references it.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCbObj != null && mCbMethod != null) {
                Object object = mCbObj.get();
                if (object != null) {
                    Class<?> cls = object.getClass();
                    try {
                        // Matching by the result's runtime type picks among same-named overloads;
                        // a null result matches the first one-argument reference-typed method
                        // found.
                        Method method = findCallback(cls, mCbMethod, mResluts);
                        method.invoke(object, mResluts);
                    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                        Log.e("AsynInvoker", "callback " + mCbMethod + " failed", e);
                    }
                }
                mResluts = null;
            }
        }
    };

    /**
     * Scans public methods, including inherited ones, in getMethods order, which is unspecified.
     * The first one-parameter method with that name whose parameter type accepts arg wins. For an
     * Integer result, onDone(Number) or onDone(Object) matches, but onDone(int) and onDone(String)
     * do not.
     */
    private static Method findCallback(Class<?> cls, String name, Object arg) throws NoSuchMethodException {
        for (Method m : cls.getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (m.getName().equals(name) && types.length == 1 && !types[0].isPrimitive()
                    && (arg == null || types[0].isInstance(arg))) {
                return m;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * With a class source, mSrcObj stays null and invoke takes the class branch.
     */
    public AsynInvoker(Class<?> srcClass, String srcFunc, Object cbObj, String cbFunc) {
        mSrcClass = srcClass;
        mSrcMethod = srcFunc;
        mCbObj = new WeakReference<>(cbObj);
        mCbMethod = cbFunc;
    }

    /**
     * Without a callback, mCbObj is null, so the runnable is a no-op and only the source method
     * runs.
     */
    public AsynInvoker(Object srcObj, String srcFunc) {
        mSrcObj = new WeakReference<>(srcObj);
        mSrcMethod = srcFunc;
    }

    public AsynInvoker(Object srcObj, String srcFunc, Object cbObj, String cbFunc) {
        mSrcObj = new WeakReference<>(srcObj);
        mSrcMethod = srcFunc;
        mCbObj = new WeakReference<>(cbObj);
        mCbMethod = cbFunc;
    }


    // The callback still runs, with a null result, so its caller hears of the failure.
    private void onInvokeFailed(Exception e) {
        Log.e("AsynInvoker", "invoke " + mSrcMethod + " failed", e);
        // Cleared so the callback cannot receive a result left over from an earlier invoke that
        // was not yet delivered.
        mResluts = null;
        if (mHandler != null) {
            mHandler.post(mRunnable);
        }
    }

    public void invoke() {
        new Thread() {
            @Override
            public void run() {
                try {
                    if(mSrcClass != null) {
                        Method srcMethod = mSrcClass.getMethod(mSrcMethod);
                        // Passing the Class object as receiver works for static methods because
                        // Method.invoke ignores the receiver for them.
                        mResluts = (T)srcMethod.invoke(mSrcClass);
                        if(mHandler == null){
                            return;
                        }
                        mHandler.post(mRunnable);
                    }else{
                        Object object = mSrcObj.get();
                        // If the source object was collected, nothing is posted, so unlike the
                        // failure path the callback never runs.
                        if(object == null){
                           return;
                        }
                        Class<?>  cls = object.getClass();
                        Method srcMethod = cls.getMethod(mSrcMethod);
                        mResluts = (T)srcMethod.invoke(object);
                        if(mHandler == null){
                            return;
                        }
                        mHandler.post(mRunnable);
                    }
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    onInvokeFailed(e);
                }
            }
        }
                .

                        start();

    }

    public void invoke(I param){
        mParam = param;
        new Thread() {
            @Override
            public void run() {
                try {
                    if(mSrcClass != null) {
                        // getMethod needs exact parameter types, so the lookup uses the argument's
                        // runtime class. An Integer param finds foo(Integer) but not foo(Object)
                        // or foo(int), which ends in onInvokeFailed. A null param throws
                        // NullPointerException here, and that exception is not caught.
                        Method srcMethod = mSrcClass.getMethod(mSrcMethod, mParam.getClass());
                        mResluts = (T)srcMethod.invoke(mSrcClass, mParam);
                        if(mHandler != null) {
                            mHandler.post(mRunnable);
                        }
                    }else{
                        Object object = mSrcObj.get();
                        if(object != null) {
                            Class<?> cls = object.getClass();
                            Method srcMethod = cls.getMethod(mSrcMethod, mParam.getClass());
                            mResluts = (T)srcMethod.invoke(object, mParam);
                            if(mHandler != null) {
                                mHandler.post(mRunnable);
                            }
                        }
                    }
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    onInvokeFailed(e);
                }
                // Released after the call so the invoker no longer keeps the argument alive.
                mParam = null;
            }
        }.start();
    }

    /**
     * Returns this for chaining, as in new AsynInvoker(obj, "load", cbObj,
     * "onLoaded").setHandler(h).invoke().
     */
    public AsynInvoker<T,I> setHandler(Handler handler){
        mHandler = handler;
        return this;
    }
}
