/*
 * Abstract callback for one asynchronous host lookup: it carries a context object, which can be
 * set in the constructor or later, and a subclass receives either the resolved address list or an
 * error code.
 */
package org.chromium.net;

import java.net.InetAddress;
import java.util.List;

/**
 *  异步DNS 解析回调
 */
public abstract class HostResolveCompletionCallback {
    Object mContext = null;

    public void setContext(Object context) {
        this.mContext = context;
    }

    public HostResolveCompletionCallback(Object context) {
        this.mContext = context;
    }

    public Object getContext() {
        return this.mContext;
    }

    /**
     * 解析结果返回
     * @param inAddrList 解析出来的地址列表
     */
    public abstract void onSucces(List<InetAddress> inAddrList);

    /**
     * 解析出错
     * @param errcode 错误码
     */
    public abstract void onError(int errcode);
}
