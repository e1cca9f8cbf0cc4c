package com.yy.pushsvc.msg;

/**
 * A state-machine timer that fired (event 202), named by its key.
 */
public class SMTimerEvent {
    public String key;
}
