/*
 * Builds the push service's initialization packet from a device token, device id, device mode and
 * client version. InitEnv constructs a PushInitEnv from its arguments, and the packet's marshall
 * writes those values in a fixed order.
 */
package com.yy.pushsvc.jni;

import com.yy.pushsvc.PushService;
import com.yy.pushsvc.PushPacket;

/**
 * 推送各模块对推送服务的通用调用类
 */
public class PushNativeMsgSender {
	
	public PushService mContext;
	
	public PushNativeMsgSender(PushService context){
		mContext = context;
	}
	public void InitEnv(byte[] token, byte[] devId, byte[] devMode, int cliVer){
		new PushInitEnv(token, devId, devMode, cliVer);
	}
	
	//
	// -- Inner packet defines
	//
	
	/**
	 * 上层初始化
	 */
	public static class PushInitEnv extends PushPacket {

		public PushInitEnv(byte[] tk, byte[] did, byte[] dm, int cv) {
			super();
			mToken = tk;
			mCliVer = cv;
			mDevId = did;
			mDevMode = dm;
		}

		@Override
		public byte[] marshall() {
			// marshallInit runs before any push. After it the fields go out as platform byte,
			// token, device id, device mode, then client version. A reader must decode them in
			// that same order.
			marshallInit();
			pushByte(mOsPlatfm);
			pushBytes(mToken);
			pushBytes(mDevId);
			pushBytes(mDevMode);
			pushInt(mCliVer);
			return super.marshall();
		}
		
		//
		// -- Property defines
		//
		
		public final byte PLATFM_ANDROID 	= 0;
		/**
		 * The platform byte defaults to PLATFM_ANDROID (0) and is the first field written after
		 * marshallInit.
		 */
		public byte mOsPlatfm = PLATFM_ANDROID;
		
		public byte[] mToken;
		public byte[] mDevId;
		public byte[] mDevMode;
		public int    mCliVer;  
	}
}
