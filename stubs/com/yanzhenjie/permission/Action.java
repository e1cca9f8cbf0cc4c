/*
 * Stand-in for AndPermission's result callback (the library's builds on the registry need androidx
 * parts it does not serve).
 */
package com.yanzhenjie.permission;

public interface Action<T> {
    void onAction(T data);
}
