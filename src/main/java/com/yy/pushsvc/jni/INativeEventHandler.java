package com.yy.pushsvc.jni;

/**
 * Receives the events of the native core: a type from msg.EventType and its marshalled body.
 */
public interface INativeEventHandler {
	void onEvent(int type, byte[] data);
}
