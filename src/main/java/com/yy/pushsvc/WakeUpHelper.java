/*
 * Holds process-wide flags for the push service: whether initialisation happened and whether the
 * service should restart itself, the latter copied from CommonHelper.getRestartFlag() whenever
 * setServiceAutoStart runs. The flags are static, so every instance shares them; instance()
 * creates one object lazily.
 */
package com.yy.pushsvc;

import com.yy.pushsvc.util.PushLog;

public class WakeUpHelper
{
	private static boolean  mServiceAutoStart = false;
	private static boolean  mInit = false;
	private static WakeUpHelper mInstance = null;
	
	private WakeUpHelper()
	{
		
	}
	
	public static WakeUpHelper instance()
	{
		if( mInstance == null )
			mInstance = new WakeUpHelper();
		
		return mInstance;
	}
	
	public void setInit()
	{
    	mInit = true;
	}

	public boolean getInit()
	{
    	return mInit;
	}
	
	public void setServiceAutoStart()
	{
		if( CommonHelper.getRestartFlag() )
		{
			PushLog.inst().log("WakeUpHelper.setServiceAutoStart will restart");
			mServiceAutoStart = true;
		}
		else
		{
			PushLog.inst().log("WakeUpHelper.setServiceAutoStart will not restart");
			mServiceAutoStart = false;
		}
	}
	
	public void resetServiceAutoStart()
	{
		mServiceAutoStart = false;
	}
	
	public boolean getServiceAutoStart()
	{
		return mServiceAutoStart;
	}	
}
