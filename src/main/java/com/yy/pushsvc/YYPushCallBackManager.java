/*
 * Keeps one process-wide push-token callback in an eagerly created singleton; setting replaces the
 * previous callback, and the getter returns null until one is set.
 */
package com.yy.pushsvc;

public class YYPushCallBackManager {

  private final static YYPushCallBackManager callInstance = new YYPushCallBackManager();

  public static YYPushCallBackManager getInstance(){

    return callInstance;

  }

  private YYPushCallBackManager(){ }

  private volatile YYPushToken.IYYPushTokenCallback mLocalPushTokenCallBack;

  public synchronized void setPushTokenCallBack(YYPushToken.IYYPushTokenCallback callBack){

    mLocalPushTokenCallBack = callBack;

  }

  public synchronized YYPushToken.IYYPushTokenCallback getPushTokenCallBack(){

    return mLocalPushTokenCallBack;

  }

}
