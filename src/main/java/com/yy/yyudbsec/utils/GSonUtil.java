/*
 * Supplies one shared Gson, built once at class load with DateFormat.LONG date style, for direct
 * use and for JSON serialization.
 */
package com.yy.yyudbsec.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DateFormat;

public class GSonUtil {
	private static GsonBuilder gsonBuilder = new GsonBuilder();
	private static Gson gson = new Gson();
	
	static {
		gsonBuilder.setDateFormat(DateFormat.LONG);
		// Replaces the default Gson assigned above, so getGSon and toJson both use the configured
		// date style.
		gson = gsonBuilder.create();
	}
	
	public static Gson getGSon(){
		return gson;
	}
	
	public static String toJson(Object obj){
		return gson.toJson(obj);
	}
}
