/*
 * Caches two identifiers from VirtualDevice in static fields, fetching each one only on its first
 * successful request.
 */
package com.yy.yyudbsec.utils;

import android.content.Context;

import com.yy.secure.deviceidentifiertest.VirtualDevice;

public class DeviceIdUtils {
	static String deviceInfo;
    static String
    		deviceId;
    public static String getDeviceInfo3(Context context){
    	
    	try{
    		// If the lookup throws an Error, it is logged and null is returned; the field stays
    		// null, so the next call tries again.
    		if(deviceId == null ){
    			deviceId=new VirtualDevice().getDeviceInfo(context, "");
    		}
    		return deviceId;
    	}
    	catch(Error e1)
    	{
    		LogUtils2.logException(context, e1);
    	}
    	
    	return null;
    }  
     public static String getDeviceId(Context context){
        try{
        	// This cache is the deviceInfo field, separate from the deviceId field that
        	// getDeviceInfo3 fills.
        	if(deviceInfo == null){
        		deviceInfo=new VirtualDevice().getDeviceID(context,"");
        	}
        	return deviceInfo ;
        }catch(Error e){
        	LogUtils2.logException(context, e);
        }
        return null;	 
    }	
}
