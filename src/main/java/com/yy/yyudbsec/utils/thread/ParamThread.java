/*
 * A Thread that carries one value set at construction, read back through getParam.
 */
package com.yy.yyudbsec.utils.thread;

public class ParamThread<T> extends Thread {

    private T mParam;

    public ParamThread(T param) {
        mParam = param;
    }

    public T getParam() {
        return mParam;
    }

}
