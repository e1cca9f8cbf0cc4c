/*
 * A Runnable that holds one value given at construction, and whose run does nothing.
 */
package com.yy.yyudbsec.utils.thread;

public class ParamRunnable<T> implements Runnable {

    private T mParam;

    public ParamRunnable(T param) {
        mParam = param;
    }

    public T getParam() {
        return mParam;
    }

    @Override
    public void run() {
    }

}
