package com.yy.udbauth.core.base;

import com.yy.udbauth.core.log2.UdbLog;

/**
 * The session LoginSessionHolder makes on demand. It holds nothing of its own (the login state
 * lives in AuthJNI), so release only logs the end of the session.
 */
public class DefaultLoginService implements LoginService {

    public DefaultLoginService() {
    }

    @Override
    public void release() {
        UdbLog.info("LoginService", "session release");
    }
}
