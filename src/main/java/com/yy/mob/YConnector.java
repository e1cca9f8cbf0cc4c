/*
 * Static bridge to the native YConnector library, loaded after crypto when the class initializes:
 * it sets up a product identity, connects to address lists, sends tagged and signed requests,
 * reports connection state and syncs time against a server public key. A load failure is only
 * logged.
 */
package com.yy.mob;

import android.util.Log;

public class YConnector{
	static
	{
		try
		{
			System.loadLibrary("crypto");
			System.loadLibrary("YConnector");
		}catch (UnsatisfiedLinkError e)
		{
			Log.e("debug",e.toString());
		}
	}
	
	public static native int init(String location, String productName,
			int productVersion);

	public static native void connect(String[] ip, int[] portTimeout);

	public static native void disconnect();

	public static native int send(String tag, String uri, String method,
			String sign, byte[] seckey, byte[] content);

	public static native boolean isConnect();
	
	public static native int syncTime(String serverPubKey);
}
