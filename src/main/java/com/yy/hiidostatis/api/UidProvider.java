package com.yy.hiidostatis.api;

/**
 * Gives the SDK the signed-in user's uid (0 when there is none).
 */
public interface UidProvider {
    long getUid();
}
