package com.yy.udbauth.core.base;

/**
 * A login session as LoginSessionHolder keeps it; release ends it.
 */
public interface LoginService {
    void release();
}
