/*
 * Fetches the device identifier and device info from VirtualDevice and caches each in a static
 * field, so the lookup runs once per process. When the lookup throws an Error, it is logged and
 * null is returned.
 */
package com.yy.yyudbsec.utils;

import android.content.Context;

import com.yy.secure.deviceidentifiertest.VirtualDevice;

public class DeviceHelper {

    /**
     * Stays null until a lookup returns a non-null value, so a null result is retried on the next
     * call.
     */
    static String sDeviceId;
    static String sDeviceInfo;

    public static String getDeviceID(Context context)  {
        String deviceID = null;
        try{
            if(sDeviceId == null){
                sDeviceId = new VirtualDevice().getDeviceID(context, "");
            }
            deviceID = sDeviceId;
        }catch (Error e){
            YLog.error(context, e);
        }
        return deviceID;
    }

    public static String getDeviceInfo(Context context){
        String deviceInfo = null;
        try{
            if(sDeviceInfo == null){
                sDeviceInfo = new VirtualDevice().getDeviceInfo(context, "");
            }
            deviceInfo = sDeviceInfo;
        }catch (Error e){
            YLog.error(context, e);
        }
        return deviceInfo;
    }
}
