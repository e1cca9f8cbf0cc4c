/*
 * Holds at most one process-wide LoginService. ensureSession creates a DefaultLoginService when
 * none exists, and clear releases it and drops it. currentSession reads it without locking, so it
 * can return null before ensureSession or after clear.
 */
package com.yy.udbauth.session;

import com.yy.udbauth.core.base.DefaultLoginService;
import com.yy.udbauth.core.base.LoginService;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 登录会话管理类
 */
public class LoginSessionHolder {

    public static AtomicReference<LoginService> current = new AtomicReference<LoginService>(null);

    /**
     * Synchronized on the class together with ensureSession, so a clear and a create cannot
     * interleave their check and set.
     */
    public static synchronized void clear() {
        if (current.get() != null) {
            current.get().release();
            current.set(null);
        }
    }

    public static synchronized void ensureSession() {
        if (current.get() == null) {
            current.set(new DefaultLoginService());
        }
    }

    public static LoginService currentSession() {
        return current.get();
    }

}
