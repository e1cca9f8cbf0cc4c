package com.yy.pushsvc;

/**
 * Base of the packets jni.PushNativeMsgSender builds for the native core: a Marshallable.
 */
public class PushPacket extends Marshallable {
}
