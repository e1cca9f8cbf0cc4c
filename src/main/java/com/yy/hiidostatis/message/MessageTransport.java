package com.yy.hiidostatis.message;

/**
 * Carries one batch to a host; true when the host took it.
 */
public interface MessageTransport {
    boolean send(String host, String body);
}
